/*
 * Tests MainActivity's map screen. It checks the bitmap shown after a location fix and the place
 * name that the geocoder gives. It checks the error screen, tagged "ERR", and the way its button
 * retries. It also checks the three controls that restyle the map and download it again: the land
 * seek bar, the theme swatches and swipe refresh. Errors are provoked by leaving the permission
 * ungranted or by pointing downloads at a port where nothing listens.
 */
package com.oh1.mappaper;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.net.ServerSocket;

import stubs.Host;
import stubs.StandInGeocoder;
import stubs.StaticMapServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapScreenTest extends MapPaperTestBase {

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsCroppedMapOfTheFixWithItsPlace() throws Exception {
        MainActivity activity = openMap();
        Bitmap map = shownMap(activity);
        assertEquals(640, map.getWidth());
        // The shown map is 640 wide and 44 rows shorter than that, which gives 596 rows.
        assertEquals(640 - 44, map.getHeight());
        // The defaults: theme 17, grey, with land at shade 8.
        assertTrue(hasColour(map, shade(R.array.theme_grey, 8)));
        assertEquals("Helsinki, Finland", text(activity, R.id.location_name));
    }

    @Test
    public void unknownPlaceIsSaid() throws Exception {
        // A null geocoder answer makes the place label show the unknown-location string.
        StandInGeocoder.answer = null;
        MainActivity activity = openMap();
        assertEquals(activity.getString(R.string.unknown_location), text(activity, R.id.location_name));
    }

    @Test
    public void withoutPermissionGrantFromTheErrorScreenShowsMap() throws Exception {
        // No permission is granted, so the map screen turns into the permission error.
        MainActivity activity = launchAfterOnboarding().get();
        Host.idle();
        assertEquals(activity.getString(R.string.permission_error), text(activity, R.id.error_text));

        activity.findViewById(R.id.error_button).performClick();
        Host.answerPermissionDialog(activity, true);
        nextMap(activity);
        Host.idle();
        // After the grant and a new map, the error fragment must have been removed.
        assertNull(activity.getFragmentManager().findFragmentByTag("ERR"));
    }

    @Test
    public void unreachableServerShowsConnectionErrorAndRetryShowsMapOnceItIsUp() throws Exception {
        int port;
        // Opening and closing a socket on port 0 yields a port that is free, so downloads to it
        // are refused and the connection error shows.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Host.mapServerAt(port);
        grantLocation();
        MainActivity activity = launchAfterOnboarding().get();
        Host.locationFix(60.17, 24.94);
        assertTrue(Host.idleUntil(() -> activity.findViewById(R.id.error_text) != null));
        assertEquals(activity.getString(R.string.connection_error), text(activity, R.id.error_text));

        // A map server is now started on that same port, so a retry can succeed.
        HttpServer server = StaticMapServer.start(port);
        try {
            activity.findViewById(R.id.error_button).performClick();
            // Ion answers a failed URL from its cache for 30 s, so this fix is a step away.
            Host.locationFix(60.18, 24.94);
            assertTrue(Host.idleUntil(() -> ((ImageView) activity.findViewById(R.id.mapView)).getDrawable() != null));
            Host.idle();
            assertNull(activity.getFragmentManager().findFragmentByTag("ERR"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void downloadFailingInTheBackgroundOrAcrossRotationShowsConnectionError() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            Host.mapServerAt(free.getLocalPort());
        }
        grantLocation();
        // The activity is recreated, then paused, saved and stopped before the fix, so the
        // download fails while the activity is stopped. The error fragment must still be added,
        // and its text must show after the restart.
        ActivityController<MainActivity> controller = launchAfterOnboarding().recreate();
        controller.pause().saveInstanceState(new Bundle()).stop();
        Host.locationFix(60.17, 24.94);
        assertTrue(Host.idleUntil(() -> controller.get().getFragmentManager().findFragmentByTag("ERR") != null));
        controller.restart().resume();
        assertEquals(controller.get().getString(R.string.connection_error), text(controller.get(), R.id.error_text));
    }

    @Test
    public void seekBarStoresItsValueAndDownloadsInThatStyle() throws Exception {
        MainActivity activity = openMap();
        SeekBar land = activity.findViewById(R.id.landSeek);
        land.setProgress(3);
        // setProgress alone does not call onStopTrackingTouch, and that is where the value is
        // stored, so the listener is called by hand.
        shadowOf(land).getOnSeekBarChangeListener().onStopTrackingTouch(land);
        assertEquals(3, db().getInt(Config.MAP_BRIGHTNESS_LAND, 8));
        assertTrue(hasColour(nextMap(activity), shade(R.array.theme_grey, 3)));
    }

    @Test
    public void tapOnSwatchStoresThemeAndDownloadsInItsColours() throws Exception {
        MainActivity activity = openMap();
        RecyclerView themes = activity.findViewById(R.id.themes_recycler);
        assertEquals(19, themes.getAdapter().getItemCount());
        // The third swatch is tapped at its centre. A down and an up 50 ms apart form the single
        // tap that RecyclerViewClickListener turns into onItemClick.
        View swatch = themes.getChildAt(2);
        float x = swatch.getLeft() + swatch.getWidth() / 2f, y = swatch.getTop() + swatch.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        themes.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        themes.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // 17 is only the fallback, so the assertion proves that position 2 was stored.
        assertEquals(2, db().getInt(Config.MAP_THEME, 17));
        // Theme 2 is green in the free flavour.
        assertTrue(hasColour(nextMap(activity), shade(R.array.theme_green, 8)));
    }

    @Test
    public void swipeRefreshDownloadsWithTheStoredStyle() throws Exception {
        MainActivity activity = openMap();
        db().putInt(Config.MAP_BRIGHTNESS_LAND, 1);
        View swipe = activity.findViewById(R.id.swiperefresh);
        long now = SystemClock.uptimeMillis();
        // A long downward drag from near the top of the layout is meant to pull the refresh
        // spinner far enough to start a refresh.
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 150, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 100, 400, 0));
        // Robolectric draws no frames, so the end of the spinner's animation, which calls
        // onRefresh, is delivered by hand.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        ViewGroup layout = (ViewGroup) swipe;
        // Every child except the map image gets onAnimationEnd, and the spinner is among them.
        for (int i = 0; i < layout.getChildCount(); i++)
            if (layout.getChildAt(i).getId() != R.id.mapView) animationEnd.invoke(layout.getChildAt(i));
        // While refreshing, the place label shows the updating text until the new map arrives.
        assertEquals(activity.getString(R.string.updating_map), text(activity, R.id.location_name));
        assertTrue(hasColour(nextMap(activity), shade(R.array.theme_grey, 1)));
        // The map fragment must still be there, meaning no error screen replaced it.
        assertNotNull(activity.getFragmentManager().findFragmentByTag("MAP"));
    }
}
