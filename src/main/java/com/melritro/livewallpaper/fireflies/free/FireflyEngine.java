package com.melritro.livewallpaper.fireflies.free;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * FireflyEngine.java
 * <p/>
 * Implements the wallpaper service engine to initialize the required objects
 * and implement system callbacks.
 */
final class FireflyEngine extends net.rbgrn.opengl.GLWallpaperService.GLEngine
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    // Handles to the live wallpaper scene object, service, renderer.
    private FireflyThread scene;
    /**
     * Package-visible so code holding the engine can reach the owning service.
     */
    final Firefly service;
    private FireflyRenderer renderer;

    // Cached handles to helper objects.
    private DeviceInfo display;
    private SharedPreferences preferences;

    // Method to initialize all object on service startup.
    public FireflyEngine(Firefly firefly) {
        // Initialize wallpaper service engine.
        firefly.super();

        // Set an internal reference to the service object.
        this.service = firefly;

        // Initialize native live-wallpaper system hooks.
        Context context = firefly.getBaseContext();
        // The scene is sized from DeviceInfo's screen size, not from a surface, because no surface
        // exists yet during construction.
        display = new DeviceInfo(context);
        Point screenSize = display.getScreenSize();

        // Instantiate the wallpaper scene object.
        if (scene == null) {
            scene = new FireflyThread(this, context.getResources(), screenSize.x, screenSize.y);
        }
        // We (re)started. Un-pause the thread
        scene.mRun = true;

        // Clean up old renderer, if any exists.
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }

        // Instantiate the live-wallpaper OpenGL renderer.
        renderer = new FireflyRenderer(scene, context);

        // Register for OpenGL events with the OpenGL renderer.
        setRenderer(renderer);
        startRendering();

        System.gc();

        // Start the live-wallpaper scene thread.
        scene.start();

        // Load and apply live-wallpaper preferences changes.
        preferences = firefly.getSharedPreferences("FireflySettings", Context.MODE_PRIVATE);
        // Registered before the manual call below, so later edits reach onSharedPreferenceChanged
        // too. onDestroy unregisters it.
        preferences.registerOnSharedPreferenceChangeListener(this);

        // Invoke a settings callback to initialize live-wallpaper settings.
        display.isLauncherForeground();
        // A null key still loads every setting, because the handler ignores the key and rereads
        // all of them.
        onSharedPreferenceChanged(preferences, null);
    }

    // Method to clean up on service destroy.
    @Override
    public final void onDestroy() {
        // Services are responsible for cleaning up on destroy.
        super.onDestroy();

        // Clean up the thread-based live-wallpaper scene object.
        if (scene != null) {
            // Shutdown failures are swallowed so the renderer and preference cleanup below still
            // run.
            try {
                scene.shutdown();
            } catch (Exception e) {
                // The service is being shut down. Ignore any exceptions.
            }
            scene = null;
        }

        // Clean up the OpenGL rendering system.
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }

        // Release the shared preference handles.
        if (preferences != null) {
            // Unregistering stops the preferences object from calling back into an engine that is
            // being destroyed.
            preferences.unregisterOnSharedPreferenceChangeListener(this);
            preferences = null;
        }

        display = null;
    }

    // Method to pause/resume on visibility change.
    @Override
    public final void onVisibilityChanged(boolean visible) {
        if (visible) {
            // Resume the scene.
            scene.mPaused = false;
            // interrupt() ends any sleep or wait the scene thread is in, so it acts on the cleared
            // pause flag without waiting out its delay.
            scene.interrupt();
            display.isLauncherForeground();
        } else {
            // Pause the scene on visibility loss.
            scene.mPaused = true;
        }
    }

    // Send a touch event to the scene object.
    @Override
    public final void onTouchEvent(MotionEvent motionEvent) {
        // Ignore the event if scene initialization is still pending.
        if (scene != null) {
            // The touch is handed over before waiting, so the scene thread has it when the wait
            // begins.
            scene.onTouchEvent(motionEvent);
            // Wait briefly so the scene can process the touch.
            synchronized (scene) {
                try {
                    // Holding the scene's monitor is required for wait. This callback blocks for
                    // at most 250 ms, or less if the scene calls notify on itself.
                    scene.wait(250);
                } catch (InterruptedException e) {
                    // Thread interrupt exception is non-fatal. Ignore.
                }
            }
        }
    }

    // Set scene variables based on changed preferences.
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Don't load any preferences if the scene hasn't been initialized.
        if (scene != null) {
            // Block rendering while settings are changed.
            scene.mPaused = true;
            // Load auto panning preference.
            scene.setAutoScroll(sharedPreferences.getBoolean("autopan", false));
            // Load swipe scrolling preference.
            float swipe = Float.parseFloat(sharedPreferences.getString("swipe", "1.0"));
            // The default "1.0" leaves the swipe factor at 1.
            scene.mScrollState.mEasing = swipe;
            // Load quantity preference.
            String quantityPreference = sharedPreferences.getString("flyAmount", "30");
            try {
                // The value is narrowed to short, so numbers above 32767 wrap. If parsing fails,
                // the previous count is kept.
                scene.mFlies = (short) Integer.parseInt(quantityPreference);
            } catch (Exception e) {
                // Quantity format error. Ignore.
            }
            // Load fly touch preference.
            scene.mTouchEnabled = sharedPreferences.getBoolean("fliesTouch", true);
            // Load color preference.
            String colorPreference = sharedPreferences.getString("flyColorNew", "-1");
            try {
                // The string holds a packed ARGB int, and alpha is dropped. The default -1
                // (0xFFFFFFFF) gives red, green and blue of 255 each.
                int color = Integer.parseInt(colorPreference);
                scene.setFireflyColor(Color.red(color), Color.green(color), Color.blue(color));
            } catch (Exception e) {
                // Color format error. Ignore.
            }
            // Load speed preference.
            String speedPreference = sharedPreferences.getString("flySpeed", "100");
            try {
                // The default is 100. If parsing fails, the previous speed scale is kept.
                final int speed = Integer.parseInt(speedPreference);
                scene.setSpeedFactor(speed);
            } catch (Exception e) {
                // Speed format error. Ignore.
            }
            // Reset the sway state.
            scene.resetSway();
            // Automatically activate the swipe and touch gesture units.
            scene.mTouchEnabled = scene.mLampTouchEnabled = true;
            // Add touch or scroll events to the scene if needed.
            if (!scene.mTouchEnabled && !scene.mLampTouchEnabled) {
                setTouchEventsEnabled(false);
            } else {
                setTouchEventsEnabled(true);
            }
            // Resume scene rendering.
            scene.mPaused = false;
            // Clearing paused and waking the thread makes the new settings show on the next frame
            // instead of after the current delay.
            scene.interrupt();
        }
    }

    // Send scroll offsets to the scene object.
    @Override
    public final void onOffsetsChanged(float xOffset, float yOffset,
                                       float xOffsetStep, float yOffsetStep,
                                       int xPixelOffset, int yPixelOffset) {
        // Ignore the event if the scene has not been initialized.
        if (scene != null) {
            // Only the horizontal offset reaches the scene, after passing through
            // DeviceInfo.filterTilt.
            scene.setScrollOffset(display.filterTilt(xOffset));
        }
    }

    // Send new screen dimensions to the scene object.
    @Override
    public final void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The surface's width and height are not forwarded. The scene is resized from the device
        // screen size, as in the constructor.
        super.onSurfaceChanged(holder, format, width, height);

        if (scene != null) {
            // Query the DeviceInfo object for maximum screen dimensions.
            Point screenSize = display.getScreenSize();
            // Notify the scene object of the change.
            scene.setDimensions(screenSize.x, screenSize.y);
        }
    }
}
