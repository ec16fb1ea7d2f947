/*
 * Runs a single map refresh as a foreground service. onStartCommand posts a notification and asks
 * MapDownloader for a new map; the listener installed in onCreate then either sets the bitmap as
 * wallpaper or shows an error toast. Both listener branches leave the foreground and stop the
 * service, so each start lasts for one download.
 */
package com.oh1.mappaper.DesktopShortcut;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.oh1.mappaper.Config;
import com.oh1.mappaper.MapTools.MapDownloader;
import com.oh1.mappaper.R;
import com.oh1.mappaper.Tools.WallpaperTools;

public class ShortcutService extends Service {

    MapDownloader mapDownloader;

    @Override
    public void onCreate() {

        mapDownloader = new MapDownloader(ShortcutService.this);
        // The listener is installed at creation, before any onStartCommand can call
        // requestMapUpdate, so every result reaches it.
        mapDownloader.setMapListener(new MapDownloader.MapDownloadListener() {
            @Override
            public void onSuccess(Bitmap mapBitmap, Address address) {
                WallpaperTools wt = new WallpaperTools(ShortcutService.this);
                wt.updateWallpaper(mapBitmap, true);

                Toast.makeText(getApplicationContext(), getString(R.string.wallpaper_updated), Toast.LENGTH_SHORT).show();
                // Passing false leaves the foreground state without asking for the notification to
                // be removed; stopSelf then ends the service.
                stopForeground(false);
                stopSelf();
            }

            @Override
            public void onError(int errorType) {
                // HANDLED_ERROR and any other code match no case, so no toast is shown, but the
                // service still stops below.
                switch (errorType) {
                    case Config.DOWNLOAD_ERROR:
                        Toast.makeText(getApplicationContext(), getString(R.string.lwp_error_download), Toast.LENGTH_SHORT).show();
                        break;
                    case Config.PERMISSION_ERROR:
                        Toast.makeText(getApplicationContext(), getString(R.string.lwp_error_permission), Toast.LENGTH_SHORT).show();
                        break;
                }

                stopForeground(false);
                stopSelf();
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startID) {
        // Entering the foreground before starting the download keeps the service running while it
        // waits for the result.
        startForeground(Config.NOTIFICATION_ID, showNotification());
        mapDownloader.requestMapUpdate();

        // START_NOT_STICKY: if the system kills the service, it is not restarted to repeat the
        // refresh.
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Only builds the notification on the info channel; startForeground is what posts it.
     */
    private Notification showNotification() {
        NotificationCompat.Builder builder;

        builder = new NotificationCompat.Builder(this, Config.NOTIFICATION_CHANNEL_INFO_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.wallpaper_refreshing));

        return builder.build();
    }
}
