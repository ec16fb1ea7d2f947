/*
 * Tests PrefsActivity as opened from MainActivity's menu. The About rows open their pages in
 * custom tabs. The Settings screen, tagged "SET", has three parts under test: a frequency dialog,
 * a static wallpaper type that cycles on each tap, and a scroll switch that MainActivity applies
 * again when it resumes. The intent MainActivity sends carries the extra that picks the screen.
 */
package com.oh1.mappaper;

import android.content.ComponentName;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.customtabs.CustomTabsIntent;

import com.oh1.mappaper.LiveWallpaper.MapPaperService;
import com.oh1.mappaper.about.settings.PrefsActivity;
import com.oh1.mappaper.mapview.MapFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import stubs.Host;
import stubs.StandInWallpaperManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PrefsActivityTest extends MapPaperTestBase {

    /** Opens About or Settings from MainActivity's menu, as PrefsActivity. */
    private static PrefsActivity openFromMenu(MainActivity main, int menuItem) {
        shadowOf(main).clickMenuItem(menuItem);
        // The intent the menu started is replayed into a new PrefsActivity, so it receives the
        // extra that picks About or Settings.
        PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Host.idle();
        return prefs;
    }

    private static PrefsActivity openFromMenu(int menuItem) {
        return openFromMenu(launchAfterOnboarding().get(), menuItem);
    }

    @Test
    public void aboutRowsOpenTheirPagesInCustomTabs() {
        PrefsActivity activity = openFromMenu(R.id.action_about);
        PreferenceFragment about = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        // The expected pages are listed in row order, so the row at each index must open the page
        // at the same index.
        List<String> pages = Arrays.asList(activity.getString(R.string.about_website_url),
                activity.getString(R.string.about_plus_url), activity.getString(R.string.about_store_url),
                activity.getString(R.string.about_privacy_url), "https://www.google.com/maps", "https://github.com/koush/ion");
        for (int row = 0; row < pages.size(); row++) {
            tap(about, about.getPreferenceScreen().getPreference(row).getKey());
            Intent tab = shadowOf(activity).getNextStartedActivity();
            assertEquals(pages.get(row), tab.getDataString());
            assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR));
        }
    }

    @Test
    public void chosenFrequencyIsStoredShownAndClosesTheDialog() {
        PrefsActivity activity = openFromMenu(R.id.action_settings);
        PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().findFragmentByTag("SET");
        tap(settings, activity.getString(R.string.settings_key_freq));
        // Tapping the frequency row opens the dialog tagged "frequencyDialog". Tapping its
        // 30-minute row stores UPDATE_FREQ_30M, updates the row's summary, dismisses the dialog
        // and removes its fragment.
        PreferenceFragment dialog = (PreferenceFragment) activity.getFragmentManager().findFragmentByTag("frequencyDialog");
        tap(dialog, activity.getString(R.string.key_freq_30m));
        assertEquals(Config.UPDATE_FREQ_30M, db().getInt(Config.UPDATE_FREQ, -1));
        assertEquals(activity.getString(R.string.freq_30m),
                settings.findPreference(activity.getString(R.string.settings_key_freq)).getSummary());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(activity.getFragmentManager().findFragmentByTag("frequencyDialog"));
    }

    @Test
    public void staticTypeCyclesAndIsStoredAndFreeFlavourHasNoAutoUpdate() {
        PrefsActivity activity = openFromMenu(R.id.action_settings);
        PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().findFragmentByTag("SET");
        String key = activity.getString(R.string.settings_key_static_type);
        Preference type = settings.findPreference(key);
        assertEquals(activity.getString(R.string.wall_type_both), type.getSummary());
        // Starting from "both", each tap advances the type to desktop, then lockscreen, then both
        // again. The summary is read from static_wall_types at the stored value, so each constant
        // must also work as an index into that array.
        for (int expected : new int[]{Config.STATIC_WALL_TYPE_DESKTOP, Config.STATIC_WALL_TYPE_LOCKSCREEN, Config.STATIC_WALL_TYPE_BOTH}) {
            tap(settings, key);
            assertEquals(expected, db().getInt(Config.STATIC_WALL_TYPE, -1));
            assertEquals(activity.getResources().getStringArray(R.array.static_wall_types)[expected], type.getSummary());
        }
        // The free flavour has no auto-update row.
        assertNull(settings.findPreference(activity.getString(R.string.settings_key_autoupdate)));
    }

    @Test
    public void scrollChangeIsStoredAndReappliedOnReturnToTheMap() throws Exception {
        grantLocation();
        ActivityController<MainActivity> main = launchAfterOnboarding();
        nextMap(main.get());
        // Setting MapPaperService as the live wallpaper makes the resumed activity broadcast the
        // map again.
        StandInWallpaperManager.liveWallpaper = new ComponentName(main.get(), MapPaperService.class);
        PrefsActivity activity = openFromMenu(main.get(), R.id.action_settings);
        String key = activity.getString(R.string.settings_key_scroll);
        tap((PreferenceFragment) activity.getFragmentManager().findFragmentByTag("SET"), key);
        assertFalse(db().getBoolean(key, true));

        // Pausing and resuming the map activity stands for the return from Settings. The newest
        // broadcast must be the update intent, and MapFragment.configChanged must read false once
        // the resume has run.
        main.pause().resume();
        List<Intent> sent = shadowOf(Host.app()).getBroadcastIntents();
        assertEquals(Config.UPDATE_WALLPAPER_INTENT, sent.get(sent.size() - 1).getAction());
        assertFalse(MapFragment.configChanged);
    }
}
