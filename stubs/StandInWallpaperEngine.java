/*
 * Stand-in for what the system gives a live wallpaper engine, a shadow named in
 * robolectric.properties: Robolectric never attaches an engine. It says whether the engine is the
 * preview, and gives it a surface of the screen's size; screen holds what was last drawn on it.
 */
package stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;

@Implements(WallpaperService.Engine.class)
public class StandInWallpaperEngine {

    public static boolean preview;
    public static Bitmap screen;

    @Implementation
    protected boolean isPreview() {
        return preview;
    }

    @Implementation
    protected SurfaceHolder getSurfaceHolder() {
        return (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[]{SurfaceHolder.class}, (holder, method, args) -> {
                    if (!method.getName().equals("lockCanvas")) return null;
                    DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
                    screen = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
                    return new Canvas(screen);
                });
    }
}
