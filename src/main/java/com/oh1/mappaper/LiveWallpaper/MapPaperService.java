/*
 * Runs the live wallpaper: each engine gets a map through MapDownloader, scales it to the display
 * and paints it on the wallpaper surface, panning sideways with the home-screen offset when
 * scrolling is on. Maps arrive either from the downloader's listener or as a byte array in an
 * "UPTDW" broadcast, and both paths end in scaleMapToCanvas, which stores scaledMap and redraws. A
 * new map is requested when an engine is created, when drawing finds no map yet, and when the
 * wallpaper becomes visible after the update interval stored in TinyDB has passed. Errors become a
 * toast in preview and, if enabled in settings, a notification otherwise.
 */
package com.oh1.mappaper.LiveWallpaper;

import android.app.NotificationManager;
import android.app.WallpaperColors;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.Address;
import android.os.Build;
import android.service.wallpaper.WallpaperService;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.Toast;

import com.oh1.mappaper.Config;
import com.oh1.mappaper.MapTools.MapDownloader;
import com.oh1.mappaper.R;
import com.oh1.mappaper.Tools.TinyDB;

public class MapPaperService extends WallpaperService {

    /**
     * Holds only the most recently created engine, since every onCreateEngine call overwrites it;
     * null until the first engine exists.
     */
    private static Engine engineInstance;

    /**
     * Passed to the flag-taking registerReceiver overload, which exists from API level 33;
     * RECEIVER_NOT_EXPORTED keeps the receiver from getting broadcasts sent by other apps.
     */
    private static final int RECEIVER_NOT_EXPORTED = 0x4;
    private static final int SDK_RECEIVER_FLAGS_REQUIRED = 33;

    @Override
    public Engine onCreateEngine() {
        engineInstance = new ENGINE();
        return engineInstance;
    }

    public static WallpaperService.Engine getEngineInstance() {
        return engineInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * One wallpaper instance; scrollable and offsetX decide the horizontal position at draw time,
     * and scaledMap is the last map sized for the display, null until the first map arrives.
     */
    private class ENGINE extends Engine {

        private MapDownloader mapDownloader;

        private boolean scrollable;
        private float offsetX;
        private float offsetY;

        /**
         * Update intervals in milliseconds, indexed by the frequency setting stored under
         * "UPdfreq".
         */
        private int[] frequencyMS;
        private TinyDB tinyDB;

        Bitmap scaledMap;
        /**
         * Colors taken from the latest downloaded map; null until one arrives, and only set on API
         * 27 and up.
         */
        WallpaperColors colors;

        /**
         * Takes an encoded image from the "NEWMAP" extra; the scroll setting is reread first so a
         * change made in settings applies to this redraw. Missing or undecodable data is ignored
         * and the current map stays.
         */
        BroadcastReceiver updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final byte[] byteMap = intent.getByteArrayExtra("NEWMAP");
                if (byteMap == null) {
                    return;
                }
                setScrollable();
                final Bitmap map = BitmapFactory.decodeByteArray(byteMap, 0, byteMap.length);
                if (map == null) {
                    return;
                }
                scaleMapToCanvas(map);
                map.recycle();
            }
        };

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            if (Build.VERSION.SDK_INT >= SDK_RECEIVER_FLAGS_REQUIRED) {
                registerReceiver(updateReceiver, new IntentFilter("UPTDW"), RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(updateReceiver,new IntentFilter("UPTDW"));
            }

            frequencyMS = getResources().getIntArray(R.array.freqencies_ms);

            tinyDB = TinyDB.getInstance(getApplicationContext());

            setScrollable();

            mapDownloader = new MapDownloader(getApplicationContext());

            // Registered before the first requestNewMap call because the downloader calls the
            // listener without a null check.
            mapDownloader.setMapListener(new MapDownloader.MapDownloadListener() {
                @Override
                public void onSuccess(Bitmap bitmap, Address address) {
                    // WallpaperColors.fromBitmap and notifyColorsChanged exist only from API 27,
                    // so older systems never get colors.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                        colors = WallpaperColors.fromBitmap(bitmap);
                        notifyColorsChanged();
                    }
                    scaleMapToCanvas(bitmap);
                }

                @Override
                public void onError(int errorCode) {
                    // Bug reporting defaults to off, so outside preview errors stay silent unless
                    // the user enabled it; in preview, codes other than the two cases show
                    // nothing.
                    boolean enabled = tinyDB.getBoolean(getString(R.string.settings_key_bugs_pref), false);
                    if (isPreview()) {
                        switch (errorCode) {
                            case Config.DOWNLOAD_ERROR:
                                Toast.makeText(getApplicationContext(), getString(R.string.lwp_error_download), Toast.LENGTH_SHORT).show();
                                break;
                            case Config.PERMISSION_ERROR:
                                Toast.makeText(getApplicationContext(), getString(R.string.lwp_error_permission), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    } else {
                        if (enabled) {
                            showNotifaction(errorCode);
                        }
                    }
                }
            });

            // Runs on every engine creation, previews included, without checking or updating
            // LAST_UPD.
            requestNewMap();
        }

        private void setScrollable() {
            scrollable = tinyDB.getBoolean(getString(R.string.settings_key_scroll), true);
        }

        @Override
        public void onVisibilityChanged (boolean isVisible) {
            // Previews are skipped. A missing timestamp reads as 0, so the first visible check
            // always requests a map; with an interval entry of 60000 and a last update 90000 ms
            // ago, 90000 >= 60000 triggers a request and stores the current time.
            if(isVisible && !isPreview()) {
                int freqIndex = tinyDB.getInt("UPdfreq", Config.UPDATE_FREQ_1H);
                // The stored index must be valid for frequencyMS or this line throws.
                int freqMS = frequencyMS[freqIndex];
                long lastUpdate = tinyDB.getLong("LAST_UPD",0);
                long timeNow = System.currentTimeMillis();
                if((timeNow-lastUpdate)>=freqMS) {
                    requestNewMap();
                    tinyDB.putLong("LAST_UPD", timeNow);
                }
            }
        }

        @Override
        public WallpaperColors onComputeColors() {
            return colors;
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            drawWallpaper();
        }

        @Override
        public void onOffsetsChanged (float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            // Offsets are stored even when scrolling is off, so turning scroll on later draws at
            // the current page.
            offsetX = xOffset;
            offsetY = yOffset;
            if (scrollable) {
                drawWallpaper();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Pairs with the registration in onCreate; each engine registers and unregisters its
            // own receiver.
            unregisterReceiver(updateReceiver);
        }

        private void requestNewMap() {
            mapDownloader.requestMapUpdate();
        }

        /**
         * Uses the display's real size, system bars included. Portrait: height becomes the screen
         * height and width is the map width times height/width, so a 640x640 map on 1080x1920
         * becomes 1137x1920. Landscape: width becomes the screen width and height is the map
         * height times width/height, so the same map on 1920x1080 becomes 1920x1137.
         */
        private void scaleMapToCanvas(Bitmap bitmap) {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            DisplayMetrics metrics  = new DisplayMetrics();
            wm.getDefaultDisplay().getRealMetrics(metrics);

            float screenWidth;
            float screenHeight;

            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;

            if(screenHeight > screenWidth) {
                scaledMap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * (screenHeight / screenWidth)), (int) screenHeight, true);
            }else{
                scaledMap = Bitmap.createScaledBitmap(bitmap, (int) screenWidth, (int) (bitmap.getHeight() * (screenWidth / screenHeight)), true);
            }

            drawWallpaper();
        }

        private void drawWallpaper() {
            // With no map yet, drawing requests one instead, so each surface or offset change
            // before the first map arrives starts another request.
            if(scaledMap != null) {
                final SurfaceHolder holder = getSurfaceHolder();
                Canvas c = null;
                try {
                    c = holder.lockCanvas();
                    if (c != null) {
                        float screenHeight = c.getHeight();
                        float screenWidth = c.getWidth();
                        float mapWidth = scaledMap.getWidth();
                        // Centres the map when not scrolling: a 1137-wide map on a 1080-wide
                        // canvas gives (1137-1080)/2*-1 = -28.5.
                        float scrollAmount = (scaledMap.getWidth()-screenWidth)/2*-1;
                        if(screenHeight > screenWidth) {
                            // Pans with the launcher offset from 0 to 1: for the same sizes,
                            // offsetX 0 draws at x 0, 0.5 at -28.5 and 1 at -57.
                            float scrollOffset = (mapWidth - screenWidth) * offsetX * -1;
                            c.drawBitmap(scaledMap, scrollable ? scrollOffset : scrollAmount, 0.0f, null);
                        }else{
                            // Landscape ignores offsets and centres vertically: a 1137-high map on
                            // a 1080-high canvas is drawn at y -28.5.
                            float offset = scaledMap.getHeight()-screenHeight;
                            float scaledOffset = offset/2*-1;
                            c.drawBitmap(scaledMap, 0, scaledOffset, null);
                        }
                    }
                } finally {
                    // Posts only a canvas that was actually locked, even if drawing throws.
                    if (c != null)
                        holder.unlockCanvasAndPost(c);
                }
            }else{
                requestNewMap();
            }
        }

        private void showNotifaction(int _error) {

            // Any error code besides the two cases leaves the text null.
            String text = null;

            switch (_error) {
                case Config.DOWNLOAD_ERROR:
                    text = getString(R.string.lwp_error_download);
                    break;
                case Config.PERMISSION_ERROR:
                    text = getString(R.string.lwp_error_permission);
                    break;
            }

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(getApplicationContext(), "channel_no_5")
                            .setSmallIcon(R.drawable.ic_notification)
                            .setContentTitle(getString(R.string.app_name))
                            .setContentText(text);

            NotificationManager notificationManager =
                    (NotificationManager) getApplicationContext().getSystemService(android.content.Context.NOTIFICATION_SERVICE);

            // One fixed id is used, so a later error replaces the previous notification instead of
            // adding another.
            notificationManager.notify(Config.NOTIFICATION_ID, mBuilder.build());
        }
    }
}
