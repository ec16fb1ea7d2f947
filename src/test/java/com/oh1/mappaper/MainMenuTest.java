/*
 * Tests MainActivity's menu. The set-wallpaper dialog, found by the tag "wallDialog", has a static
 * row and a live row, and tapping them writes into StandInWallpaperManager's system, lock and
 * liveWallpaper fields. Each test first opens a map through openMap when it needs a bitmap to set.
 * The last test checks the map and store links, which open as custom tabs.
 */
package com.oh1.mappaper;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;

import com.oh1.mappaper.LiveWallpaper.MapPaperService;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.Host;
import stubs.StandInWallpaperManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainMenuTest extends MapPaperTestBase {

    /**
     * Clicking the menu item only posts the dialog, so the helper idles until the fragment is
     * added and then finds it by its tag.
     */
    private static SetWallpaperDialog openWallpaperDialog(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_wallpaper);
        Host.idle();
        return (SetWallpaperDialog) activity.getFragmentManager().findFragmentByTag("wallDialog");
    }

    @Test
    public void staticRowSetsTheShownMapOnTheStoredScreenAndToasts() throws Exception {
        MainActivity activity = openMap();
        // The type is stored before the dialog opens, because the row's summary is read from it
        // when the dialog is built.
        db().putInt(Config.STATIC_WALL_TYPE, Config.STATIC_WALL_TYPE_LOCKSCREEN);
        SetWallpaperDialog dialog = openWallpaperDialog(activity);
        String key = activity.getString(R.string.key_static_wall_row);
        assertEquals(activity.getString(R.string.wall_type_lockscreen), dialog.findPreference(key).getSummary());
        tap(dialog, key);
        // assertSame checks that the very bitmap on screen is handed over, to the lock screen
        // only; the system wallpaper stays unset.
        assertSame(shownMap(activity), StandInWallpaperManager.lock);
        assertNull(StandInWallpaperManager.system);
        assertEquals(activity.getString(R.string.wallpaper_changed), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withScrollingOffTheStaticWallpaperIsCroppedToTheScreen() throws Exception {
        MainActivity activity = openMap();
        // With scrolling off, the map keeps its height and is cut to the screen's aspect ratio,
        // within 0.01. For example, a 1080 by 1920 screen and a map 596 high give a width of about
        // 335. Under the default type "both", one bitmap serves both screens.
        db().putBoolean(activity.getString(R.string.settings_key_scroll), false);
        tap(openWallpaperDialog(activity), activity.getString(R.string.key_static_wall_row));
        Bitmap wallpaper = StandInWallpaperManager.system;
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        assertEquals(shownMap(activity).getHeight(), wallpaper.getHeight());
        assertEquals((float) screen.widthPixels / screen.heightPixels,
                (float) wallpaper.getWidth() / wallpaper.getHeight(), 0.01);
        assertSame(wallpaper, StandInWallpaperManager.lock);
    }

    @Test
    public void liveRowOpensTheChooserOrRefreshesTheActiveLiveWallpaper() throws Exception {
        MainActivity activity = openMap();
        String key = activity.getString(R.string.key_live_wall_row);
        SetWallpaperDialog dialog = openWallpaperDialog(activity);
        assertEquals(activity.getString(R.string.set_live_wallpaper), dialog.findPreference(key).getTitle());
        tap(dialog, key);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());

        // Once MapPaperService is the active live wallpaper, the row's title switches to force
        // refresh. Tapping it broadcasts the map as bytes, and the test checks the newest
        // broadcast.
        StandInWallpaperManager.liveWallpaper = new ComponentName(activity, MapPaperService.class);
        dialog = openWallpaperDialog(activity);
        assertEquals(activity.getString(R.string.force_refresh), dialog.findPreference(key).getTitle());
        tap(dialog, key);
        List<Intent> sent = shadowOf(Host.app()).getBroadcastIntents();
        byte[] map = sent.get(sent.size() - 1).getByteArrayExtra(Config.UPDATED_WALLPAPER);
        assertEquals(Config.UPDATE_WALLPAPER_INTENT, sent.get(sent.size() - 1).getAction());
        assertEquals(shownMap(activity).getWidth(), BitmapFactory.decodeByteArray(map, 0, map.length).getWidth());
        assertEquals(activity.getString(R.string.wallpaper_updated), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowsTappedBeforeTheFirstMapLeaveTheLiveWallpaper() {
        // No location fix is given, so no map exists yet. Tapping either row must leave the live
        // wallpaper as it was and must set no static one.
        grantLocation();
        MainActivity activity = launchAfterOnboarding().get();
        ComponentName live = StandInWallpaperManager.liveWallpaper = new ComponentName(activity, MapPaperService.class);
        tap(openWallpaperDialog(activity), activity.getString(R.string.key_live_wall_row));
        tap(openWallpaperDialog(activity), activity.getString(R.string.key_static_wall_row));
        assertEquals(live, StandInWallpaperManager.liveWallpaper);
        assertNull(StandInWallpaperManager.system);
    }

    @Test
    public void rowsAreDisabledWhileAnErrorScreenShows() {
        // Without the location permission, the activity shows an error screen, and both rows are
        // disabled while it shows.
        MainActivity activity = launchAfterOnboarding().get();
        Host.idle();
        SetWallpaperDialog dialog = openWallpaperDialog(activity);
        assertFalse(dialog.findPreference(activity.getString(R.string.key_static_wall_row)).isEnabled());
        assertFalse(dialog.findPreference(activity.getString(R.string.key_live_wall_row)).isEnabled());
    }

    @Test
    public void mapAndStoreLinksOpenInCustomTabsWithThePrimaryColour() {
        MainActivity activity = launchAfterOnboarding().get();
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // The free flavour shows the menu item that leads to the regular app.
        assertTrue(menu.findItem(R.id.action_get_regular).isVisible());

        shadowOf(activity).clickMenuItem(R.id.action_view_map);
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("http://maps.google.com/maps"), tab.getData());
        // The fallback of 0 means the assertion fails if the toolbar colour extra is missing.
        assertEquals(ContextCompat.getColor(activity, R.color.colorPrimary),
                tab.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0));
        shadowOf(activity).clickMenuItem(R.id.action_get_regular);
        assertEquals("https://play.google.com/store/apps/details?id=com.oh1.mappaper.reg",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
