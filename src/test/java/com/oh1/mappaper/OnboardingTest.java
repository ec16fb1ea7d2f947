/*
 * Tests MainActivity's first launch. A permission screen, tagged "PERM", asks for location. A
 * setup screen, tagged "SRV", then offers the live wallpaper chooser or "later", and both lead to
 * the map, tagged "MAP". The action bar is hidden during onboarding and shown once the map
 * appears. ONBOARDING_DONE is stored on the way, and the other tests set it to skip this flow.
 */
package com.oh1.mappaper;

import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oh1.mappaper.LiveWallpaper.MapPaperService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OnboardingTest extends MapPaperTestBase {

    @Test
    public void firstLaunchAsksPermissionThenSetsUpLiveWallpaperAndShowsMap() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The error notification channel must already exist after the first launch.
        assertNotNull(notifications.getNotificationChannel(Config.NOTIFICATION_CHANNEL_ERROR_ID));
        assertFalse(activity.getSupportActionBar().isShowing());
        assertNotNull(activity.getFragmentManager().findFragmentByTag("PERM"));

        activity.findViewById(R.id.button_request_permission).performClick();
        Host.answerPermissionDialog(activity, true);
        // Granting the permission changes the title and swaps the request button for the next
        // button.
        assertEquals(activity.getString(R.string.permission_granted_title),
                ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        assertTrue(activity.findViewById(R.id.button_next).isShown());
        assertFalse(activity.findViewById(R.id.button_request_permission).isShown());

        activity.findViewById(R.id.button_next).performClick();
        Host.idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("SRV"));
        // ONBOARDING_DONE is stored on reaching the setup screen, before any wallpaper is chosen.
        assertTrue(db().getBoolean(Config.ONBOARDING_DONE, false));

        activity.findViewById(R.id.button_set_wallpaper).performClick();
        Host.idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        // The chooser intent must name MapPaperService, so that the live wallpaper picker opens on
        // this app's wallpaper.
        assertEquals(new ComponentName(activity, MapPaperService.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertNotNull(activity.getFragmentManager().findFragmentByTag("MAP"));
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void rotationKeepsOnePermissionScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Recreating the activity must not stack a second permission fragment in the container.
        controller.recreate();
        Host.idle();
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.fragmentContainer)).getChildCount());
    }

    @Test
    public void deniedPermissionKeepsTheRequestButton() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.button_request_permission).performClick();
        Host.answerPermissionDialog(activity, false);
        // After a denial, the request button stays and the next button stays hidden.
        assertTrue(activity.findViewById(R.id.button_request_permission).isShown());
        assertFalse(activity.findViewById(R.id.button_next).isShown());
    }

    @Test
    public void withPermissionSetupIsNextAndLaterShowsMap() {
        // Because the permission is already granted, the first launch goes straight to the setup
        // screen, and "later" leads to the map.
        grantLocation();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.button_wallpaper_later).performClick();
        Host.idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("MAP"));
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void launchAfterOnboardingGoesToMapWithActionBar() {
        MainActivity activity = launchAfterOnboarding().get();
        assertNotNull(activity.getSupportActionBar());
        assertTrue(activity.getSupportActionBar().isShowing());
        assertNotNull(activity.getFragmentManager().findFragmentByTag("MAP"));
    }
}
