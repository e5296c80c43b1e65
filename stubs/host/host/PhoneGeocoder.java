/* Stand-in for the phone's geocoding backend: every Geocoder answers with the address set here
 * (none by default), as Robolectric's own Geocoder shadow does only per instance. */
package host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class PhoneGeocoder {
    private static Address address;

    public static void setAddress(String line) {
        address = null;
        if (line != null) {
            address = new Address(Locale.getDefault());
            address.setAddressLine(0, line);
        }
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> addresses = new ArrayList<Address>();
        if (address != null) {
            addresses.add(address);
        }
        return addresses;
    }
}
