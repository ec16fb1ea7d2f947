/*
 * The app's start, run by the README's start command: Robolectric, the host here, starts the
 * manifest's launcher activity; the stand-ins give the location fix (-Dlat, -Dlon) and the
 * geocoder's answer (-Dplace="locality, country"); a user grants the location permission and goes
 * through onboarding to the map screen, which is then printed. The stand-in map server runs on
 * -Dport (8089) unless -Dmapserver=off.
 */
package stubs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.oh1.mappaper.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        int port = Integer.getInteger("port", 8089);
        HttpServer server = "off".equals(System.getProperty("mapserver")) ? null : StaticMapServer.start(port);
        Host.mapServerAt(port);
        String[] answer = System.getProperty("place", "Helsinki, Finland").split(",\\s*", 2);
        Host.geocoderAnswers(answer[0], answer[1]);

        Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        activity.findViewById(R.id.button_request_permission).performClick();
        Host.answerPermissionDialog(activity, true);
        activity.findViewById(R.id.button_next).performClick();
        Host.idle();
        activity.findViewById(R.id.button_wallpaper_later).performClick();
        Host.idle();
        Host.locationFix(Double.parseDouble(System.getProperty("lat", "60.17")),
                Double.parseDouble(System.getProperty("lon", "24.94")));

        ImageView map = activity.findViewById(R.id.mapView);
        TextView place = activity.findViewById(R.id.location_name);
        Host.idleUntil(() -> map.getDrawable() != null || activity.findViewById(R.id.error_text) != null);
        System.out.println("place: " + place.getText());
        if (map.getDrawable() != null) {
            BitmapDrawable shown = (BitmapDrawable) map.getDrawable();
            System.out.println("map: " + shown.getBitmap().getWidth() + "x" + shown.getBitmap().getHeight());
        }
        TextView error = activity.findViewById(R.id.error_text);
        if (error != null) System.out.println("error screen: " + error.getText());
        if (server != null) server.stop(0);
    }
}
