/*
 * Robolectric tests of the refresh shortcut: the creator activity answers a launcher's shortcut
 * request and finishes, the action activity starts the shortcut service and finishes, and the
 * service sets the wallpaper from a location fix, shows a toast and stops itself. The service test
 * grants location first and lists the service as running before building it.
 */
package com.oh1.mappaper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.oh1.mappaper.DesktopShortcut.ShortcutAction;
import com.oh1.mappaper.DesktopShortcut.ShortcutCreator;
import com.oh1.mappaper.DesktopShortcut.ShortcutService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;
import stubs.StandInWallpaperManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShortcutTest extends MapPaperTestBase {

    @Test
    public void creatorAnswersWithTheRefreshIntentNameAndIcon() {
        // setup() runs the whole create-to-resume cycle, so the result is already set when it
        // returns.
        Activity creator = Robolectric.buildActivity(ShortcutCreator.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        Intent shortcut = shadowOf(creator).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(creator).getResultCode());
        assertEquals(new ComponentName(creator, ShortcutAction.class),
                shortcut.<Intent>getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT).getComponent());
        assertEquals(creator.getString(R.string.refresh_map_paper), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals(creator.getResources().getResourceName(R.mipmap.ic_launcher_shortcut), icon.resourceName);
        assertTrue(creator.isFinishing());
    }

    @Test
    public void actionStartsTheServiceWhichSetsTheWallpaperToastsAndStops() throws Exception {
        grantLocation();
        Activity action = Robolectric.buildActivity(ShortcutAction.class).setup().get();
        assertTrue(action.isFinishing());
        // The action only queues the start; the service is then built by hand from that same
        // intent.
        Intent start = shadowOf(Host.app()).getNextStartedService();
        assertEquals(new ComponentName(action, ShortcutService.class), start.getComponent());

        // Host notes that Ion asks the activity manager for running services, so this must precede
        // the service's creation.
        Host.serviceRuns(ShortcutService.class);
        ShortcutService service = Robolectric.buildService(ShortcutService.class, start).create().startCommand(0, 1).get();
        ShadowService shadow = shadowOf(service);
        // The notification must be up before any fix arrives.
        assertNotNull(shadow.getLastForegroundNotification());
        Host.locationFix(60.17, 24.94);
        // Waits up to ten seconds, idling the main looper, for the service to stop itself.
        assertTrue(Host.idleUntil(shadow::isStoppedBySelf));
        assertEquals(640 - 44, StandInWallpaperManager.system.getHeight());
        assertEquals(service.getString(R.string.wallpaper_updated), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutPermissionTheServiceToastsTheErrorAndStops() {
        // No location grant here, so the service toasts and stops within startCommand, with no
        // looper idling needed.
        ShortcutService service = Robolectric.buildService(ShortcutService.class).create().startCommand(0, 1).get();
        assertEquals(service.getString(R.string.lwp_error_permission), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
