/*
 * Drives MapPaperService's engine the way the system does and checks three things: what the engine
 * draws into StandInWallpaperEngine.screen, how it decides from LAST_UPDATE and UPDATE_FREQ
 * whether to download again, and how it reports errors. MapPaperTestBase clears the shared static
 * state before each test, so every test builds its engines from scratch.
 */
package com.oh1.mappaper;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.service.wallpaper.WallpaperService;

import com.oh1.mappaper.LiveWallpaper.MapPaperService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import stubs.Host;
import stubs.StandInWallpaperEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LiveWallpaperTest extends MapPaperTestBase {

    /** The engine as the system creates it: the service, onCreateEngine, then onCreate. */
    private static WallpaperService.Engine createEngine() {
        WallpaperService.Engine engine = Robolectric.buildService(MapPaperService.class).create().get().onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        return engine;
    }

    @Test
    public void downloadsAMapAndDrawsItOverTheScreenThenTakesSentMaps() throws Exception {
        grantLocation();
        createEngine();
        Host.locationFix(60.17, 24.94);
        // The download and the drawing happen asynchronously, so the test idles until the engine
        // has drawn something.
        assertTrue(Host.idleUntil(() -> StandInWallpaperEngine.screen != null));
        Bitmap screen = StandInWallpaperEngine.screen;
        assertEquals(Host.app().getResources().getDisplayMetrics().heightPixels, screen.getHeight());
        // Scaled to the screen's height, the 596 map rows fill it to the bottom.
        assertEquals(255, Color.alpha(screen.getPixel(screen.getWidth() - 1, screen.getHeight() - 1)));
        assertTrue(hasColour(screen, shade(R.array.theme_grey, 8)));

        // A 320 by 300 red PNG is sent as the UPDATED_WALLPAPER extra, and the engine draws it in
        // place of the downloaded map, so the centre pixel turns red.
        Bitmap sent = Bitmap.createBitmap(320, 300, Bitmap.Config.ARGB_8888);
        sent.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        sent.compress(Bitmap.CompressFormat.PNG, 100, png);
        Host.app().sendBroadcast(new Intent(Config.UPDATE_WALLPAPER_INTENT).putExtra(Config.UPDATED_WALLPAPER, png.toByteArray()));
        Host.idle();
        screen = StandInWallpaperEngine.screen;
        assertEquals(Color.RED, screen.getPixel(screen.getWidth() / 2, screen.getHeight() / 2));
    }

    @Test
    public void whenVisibleDownloadsAgainOnlyOnceTheIntervalHasPassed() {
        grantLocation();
        WallpaperService.Engine engine = createEngine();
        // With a one-hour interval and a last update 30 minutes ago, becoming visible must not
        // download, so LAST_UPDATE stays unchanged.
        db().putInt(Config.UPDATE_FREQ, Config.UPDATE_FREQ_1H);
        long halfAnHourAgo = System.currentTimeMillis() - 30 * 60 * 1000;
        db().putLong(Config.LAST_UPDATE, halfAnHourAgo);
        engine.onVisibilityChanged(true);
        assertEquals(halfAnHourAgo, db().getLong(Config.LAST_UPDATE, 0));

        // With a 30-minute interval, the same last update is now at least 30 minutes old, so
        // becoming visible downloads and moves LAST_UPDATE forward.
        db().putInt(Config.UPDATE_FREQ, Config.UPDATE_FREQ_30M);
        engine.onVisibilityChanged(true);
        assertTrue(db().getLong(Config.LAST_UPDATE, 0) > halfAnHourAgo);
    }

    @Test
    public void errorsToastInThePreviewAndNotifyOnlyWhenTheSettingIsOn() {
        // No location permission is granted here, so the engine fails with the permission error,
        // which a preview shows as a toast.
        StandInWallpaperEngine.preview = true;
        createEngine();
        assertEquals(Host.app().getString(R.string.lwp_error_permission), ShadowToast.getTextOfLatestToast());

        NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        StandInWallpaperEngine.preview = false;
        createEngine();
        // Outside the preview, with the bugs setting still unset, the error leaves no
        // notification.
        assertEquals(0, shadowOf(notifications).size());
        // Once the bugs setting is on, the same error appears as a notification with the same
        // text.
        db().putBoolean(Host.app().getString(R.string.settings_key_bugs_pref), true);
        createEngine();
        assertEquals(Host.app().getString(R.string.lwp_error_permission),
                shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
    }
}
