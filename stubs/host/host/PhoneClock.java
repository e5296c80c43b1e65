/* Stand-in for the phone's clock: SystemClock.sleep blocks the calling thread as on a phone, where
 * Robolectric's clock would only move its time on and let a sleeping loop spin. */
package host;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class PhoneClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
