/*
 * Pushes a rendered map bitmap to the wallpaper, either to this app's live wallpaper by broadcast
 * or to the system as a static image. updateWallpaper picks the path: the active live wallpaper's
 * service name, or a preview engine from MapPaperService, selects the broadcast, and otherwise the
 * static path runs only when startTimer is true. The static path reads the stored "swlt" target
 * and the scroll setting through the shared TinyDB instance, and crops the bitmap to the screen's
 * aspect ratio when scrolling is off.
 */
package com.oh1.mappaper.Tools;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.oh1.mappaper.Config;
import com.oh1.mappaper.LiveWallpaper.MapPaperService;
import com.oh1.mappaper.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class WallpaperTools {
    private Context context;
    TinyDB tinyDB;

    public WallpaperTools(Context context) {
        this.context = context;
        tinyDB = TinyDB.getInstance(context);
    }

    public void setStaticWallpaper(Bitmap mapImage){
        final WallpaperManager wm= WallpaperManager.getInstance(context);
        Bitmap fittedImage = scaleStaticWallpaper(mapImage);
        try {
            // Targeting home or lock screen alone needs the flag-taking setBitmap overload from
            // API 24; older versions use the plain call. The stored "swlt" value is compared with
            // the Config constants, and a value matching none of them sets nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                switch (tinyDB.getInt("swlt", Config.STATIC_WALL_TYPE_BOTH)){
                    case Config.STATIC_WALL_TYPE_DESKTOP: wm.setBitmap(fittedImage, null, true, WallpaperManager.FLAG_SYSTEM);
                            break;
                    case Config.STATIC_WALL_TYPE_LOCKSCREEN: wm.setBitmap(fittedImage, null, true, WallpaperManager.FLAG_LOCK);
                            break;
                    case Config.STATIC_WALL_TYPE_BOTH: wm.setBitmap(fittedImage);
                }
            }
            else wm.setBitmap(fittedImage);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    private Bitmap scaleStaticWallpaper(Bitmap bitmap) {
        // Scrolling on, the default, keeps the full image; off crops a centered strip at full
        // image height whose shape matches the screen. Example: a 1080x1920 screen gives ratio
        // 1.778, so a 3000x2000 image gives strip width 1125 and left offset 937 after truncation.
        if (tinyDB.getBoolean(context.getString(R.string.settings_key_scroll), true))
            return bitmap;
        else {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            // getRealMetrics reports the full display size, including areas taken by system bars.
            wm.getDefaultDisplay().getRealMetrics(displayMetrics);
            float actualWidth = displayMetrics.widthPixels, actualHeight = displayMetrics.heightPixels;
            float displayRatio = actualHeight / actualWidth;
            float imageWidth = bitmap.getWidth(), imageHeight = bitmap.getHeight();
            float actualImageWidth = imageHeight / displayRatio;
            float widthDiff = (imageWidth - actualImageWidth) / 2;
            return Bitmap.createBitmap(bitmap, (int) widthDiff, 0, (int) actualImageWidth, (int) imageHeight);
        }


    }

    public void updateWallpaper(Bitmap mapImage, boolean startTimer){
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        final WallpaperInfo info = wallpaperManager.getWallpaperInfo();
        android.service.wallpaper.WallpaperService.Engine engineinstance = MapPaperService.getEngineInstance();
        if(info != null){
            final String LIVEWALL_SERVICENAME = MapPaperService.class.getName();
            String serviceName = info.getServiceName();
            // If a different live wallpaper is active, nothing is sent and no static image is set.
            if(serviceName.equals(LIVEWALL_SERVICENAME)){
                sendBitmapToLiveWallpaper(mapImage);
            }
        }
        else{
            // With no live wallpaper set, a MapPaperService engine in preview still gets the
            // bitmap, so the preview shows the new map.
            if(engineinstance != null && engineinstance.isPreview()){
                sendBitmapToLiveWallpaper(mapImage);
            }
            else if(startTimer){
                setStaticWallpaper(mapImage);
            }

        }
    }
    private void sendBitmapToLiveWallpaper(Bitmap mapImage){
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect; the whole image travels as
        // bytes in the broadcast extras under "NEWMAP" with action "UPTDW".
        mapImage.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        byte[] byteArray = outputStream.toByteArray();
        Bundle extras = new Bundle();
        extras.putByteArray("NEWMAP", byteArray);
        Intent send = new Intent("UPTDW");
        send.putExtras(extras);
        context.sendBroadcast(send);
    }
}
