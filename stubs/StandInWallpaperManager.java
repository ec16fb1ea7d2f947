/*
 * Stand-in for the host's wallpaper manager, a shadow named in robolectric.properties: Robolectric
 * 4.18.1's own breaks WallpaperManager on SDK 35. It keeps the bitmaps set for the system and the
 * lock screen, and says which live wallpaper is active (none while liveWallpaper is null).
 */
package stubs;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperManager.class)
public class StandInWallpaperManager {

    public static Bitmap system;
    public static Bitmap lock;
    public static ComponentName liveWallpaper;

    @Implementation
    protected int setBitmap(Bitmap bitmap, Rect visibleCrop, boolean allowBackup, int which) {
        if ((which & WallpaperManager.FLAG_SYSTEM) != 0) {
            system = bitmap;
            liveWallpaper = null;
        }
        if ((which & WallpaperManager.FLAG_LOCK) != 0) lock = bitmap;
        return 1;
    }

    @Implementation
    protected WallpaperInfo getWallpaperInfo() throws Exception {
        if (liveWallpaper == null) return null;
        Context context = RuntimeEnvironment.getApplication();
        Intent service = new Intent(WallpaperService.SERVICE_INTERFACE).setComponent(liveWallpaper);
        return new WallpaperInfo(context, context.getPackageManager().resolveService(service, PackageManager.GET_META_DATA));
    }
}
