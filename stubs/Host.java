/*
 * Stand-in for the device and its user around the app under Robolectric: it points Ion at the
 * stand-in map server on this machine, answers the location permission dialog, gives a location
 * fix and a geocoder answer, lists running services, and runs the main looper until the app's
 * answer is in.
 */
package stubs;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.koushikdutta.ion.Ion;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public final class Host {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Sends the app's map downloads, with Ion's own proxy setting, to 127.0.0.1:port. */
    public static void mapServerAt(int port) {
        Ion ion = Ion.getDefault(app());
        ion.configure().proxy("127.0.0.1", port);
        ion.getBitmapCache().clear();
    }

    /** Answers the permission dialog that the activity's last request opened, as a user would. */
    public static void answerPermissionDialog(Activity activity, boolean grant) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] permissions = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            if (grant) shadowOf(app()).grantPermissions(permissions[i]);
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
        idle();
    }

    /** Lists the app's service as running, as the system's activity manager does; Ion asks it. */
    public static void serviceRuns(Class<? extends Service> service) {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app(), service);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
    }

    /** The address that every Geocoder gives from now on. */
    public static void geocoderAnswers(String locality, String country) {
        Address address = new Address(Locale.getDefault());
        address.setLocality(locality);
        address.setCountryName(country);
        StandInGeocoder.answer = address;
    }

    /** A GPS fix, given to the location requests that are open. */
    public static void locationFix(double latitude, double longitude) {
        idle();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, for ten seconds at the most; says whether it did. */
    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            if (done.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }
}
