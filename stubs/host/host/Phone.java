/* Stand-in for the phone: starts NearbyLocation in Robolectric the way a launcher does and prints
 * what the home screen shows. README's start command runs it: mvn -q test-compile exec:exec */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.tt.nearbylocation.R;
import com.tt.nearbylocation.common.Constants;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Phone {

    /** Play services on the phone and the Places stand-in behind the app's API host setting. */
    public static PlacesServer prepare() throws Exception {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
        PlacesServer server = new PlacesServer(PlacesServer.DATA_FILE, 0);
        System.setProperty(Constants.API_HOST_SETTING, server.url());
        return server;
    }

    /** Starts the activity that the intent names, as the phone does, and shows it. */
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, intent).setup().visible().get();
    }

    public static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void launch() throws Exception {
        Application phone = RuntimeEnvironment.getApplication();
        PlacesServer server = prepare();
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(phone.getPackageName());
            ResolveInfo resolved = phone.getPackageManager().resolveActivity(launcher, 0);
            launcher.setClassName(phone, resolved.activityInfo.name);
            System.out.println("Launcher activity: " + resolved.activityInfo.name);
            Activity splash = start(launcher);
            idle(Duration.ofSeconds(2));
            System.out.println("After 2 s the splash " + (splash.isFinishing() ? "has finished" : "is still showing"));
            Intent next = shadowOf(phone).getNextStartedActivity();
            AppCompatActivity home = (AppCompatActivity) start(next);
            idle(Duration.ZERO);
            System.out.println("Screen: " + home.getClass().getSimpleName());
            System.out.println("Title: " + home.getSupportActionBar().getTitle());
            GridView grid = home.findViewById(R.id.typeGrid);
            StringBuilder labels = new StringBuilder();
            for (int i = 0; i < grid.getCount(); i++) {
                TextView label = grid.getAdapter().getView(i, null, grid).findViewById(R.id.typeLabel);
                labels.append(i == 0 ? "" : ", ").append(label.getText());
            }
            System.out.println("Categories (" + grid.getCount() + "): " + labels);
            System.out.println("Location: " + ((TextView) home.findViewById(R.id.locationLabel)).getText());
            System.out.println("Asks for permission: " + Arrays.toString(shadowOf(home).getLastRequestedPermission().requestedPermissions));
        } finally {
            server.stop();
        }
    }

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Phone.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
