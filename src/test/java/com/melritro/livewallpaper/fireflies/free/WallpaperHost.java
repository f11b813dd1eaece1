/*
 * Plays the system's side of a live wallpaper under Robolectric. It binds the Firefly service,
 * attaches an engine through the binder interface, and pulls the engine and its scene out by
 * reflection for tests to drive. Time passes for real, because the scene runs on its own thread.
 */
package com.melritro.livewallpaper.fireflies.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Looper;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.util.ArrayMap;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Field;

/** The system's part: attaches a wallpaper engine to the service and shows it, as the wallpaper manager does. */
final class WallpaperHost {

    static FireflyEngine attach(Firefly service, boolean preview) throws Exception {
        // Attaches at 320 by 470 pixels on the default display as the system wallpaper, with a
        // no-op connection.
        IWallpaperService.Stub.asInterface(service.onBind(new Intent(WallpaperService.SERVICE_INTERFACE)))
                .attach(new IWallpaperConnection.Default(), new Binder(), WindowManager.LayoutParams.TYPE_WALLPAPER,
                        preview, 320, 470, new Rect(), Display.DEFAULT_DISPLAY, WallpaperManager.FLAG_SYSTEM, null);
        // Runs what attach posted to the main thread, so the engine exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ArrayMap<?, ?> engines = (ArrayMap<?, ?>) field(service, WallpaperService.class, "mActiveEngines");
        // With one attached engine per service, the map's last entry is that engine's wrapper.
        Object wrapper = engines.valueAt(engines.size() - 1);
        FireflyEngine engine = (FireflyEngine) field(wrapper, wrapper.getClass(), "mEngine");
        // The home screen shows the wallpaper. Robolectric's display never reports its state on,
        // so the framework itself doesn't report it visible.
        engine.onVisibilityChanged(true);
        return engine;
    }

    /** Lets the wallpaper run for the given time, then delivers what it posted to the main thread. */
    static void run(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static FireflyThread scene(FireflyEngine engine) throws Exception {
        return (FireflyThread) field(engine, FireflyEngine.class, "scene");
    }

    /**
     * Reads a private field declared on type, which may be a superclass of the owner's class.
     */
    static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
