package com.oh1.mappaper;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceFragment;
import android.widget.ImageView;

import com.oh1.mappaper.LiveWallpaper.MapPaperService;
import com.oh1.mappaper.Tools.TinyDB;
import com.oh1.mappaper.mapview.MapFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import stubs.Host;
import stubs.StandInWallpaperEngine;
import stubs.StandInWallpaperManager;
import stubs.StaticMapServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts each test from a new install: the static state that the app and the stand-ins keep is
 * cleared, the geocoder answers Helsinki, Finland, and Ion is pointed at the stand-in map server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MapPaperTestBase {

    private static HttpServer mapServer;

    @Before
    public void newInstall() throws Exception {
        for (Field field : new Field[]{TinyDB.class.getDeclaredField("instance"),
                MapPaperService.class.getDeclaredField("engineInstance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        MapFragment.configChanged = false;
        StandInWallpaperManager.system = StandInWallpaperManager.lock = null;
        StandInWallpaperManager.liveWallpaper = null;
        StandInWallpaperEngine.preview = false;
        StandInWallpaperEngine.screen = null;
        Host.geocoderAnswers("Helsinki", "Finland");
        if (mapServer == null) mapServer = StaticMapServer.start(0);
        Host.mapServerAt(mapServer.getAddress().getPort());
    }

    static TinyDB db() {
        return TinyDB.getInstance(Host.app());
    }

    static void grantLocation() {
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** A launch of MainActivity once onboarding is done. */
    static ActivityController<MainActivity> launchAfterOnboarding() {
        db().putBoolean(Config.ONBOARDING_DONE, true);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** MainActivity after onboarding, with the location permission, once its first map shows. */
    static MainActivity openMap() throws InterruptedException {
        grantLocation();
        MainActivity activity = launchAfterOnboarding().get();
        nextMap(activity);
        return activity;
    }

    /** Gives a location fix and waits until the map screen shows a new map, which it returns. */
    static Bitmap nextMap(Activity activity) throws InterruptedException {
        ImageView map = activity.findViewById(R.id.mapView);
        Drawable before = map.getDrawable();
        Host.locationFix(60.17, 24.94);
        assertTrue(Host.idleUntil(() -> map.getDrawable() != before));
        return shownMap(activity);
    }

    static Bitmap shownMap(Activity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.mapView)).getDrawable()).getBitmap();
    }

    /** Taps the row with that key, as its list does. */
    static void tap(PreferenceFragment screen, String key) {
        screen.findPreference(key).performClick(screen.getPreferenceScreen());
        Host.idle();
    }

    static boolean hasColour(Bitmap bitmap, int colour) {
        for (int y = 0; y < bitmap.getHeight(); y += 2)
            for (int x = 0; x < bitmap.getWidth(); x += 2)
                if (bitmap.getPixel(x, y) == colour) return true;
        return false;
    }

    /** The colour of a theme array's shade, as the map server is asked to draw it. */
    static int shade(int themeArray, int brightness) {
        return Host.app().getResources().getIntArray(themeArray)[brightness] | 0xFF000000;
    }
}
