/*
 * Runs the real wallpaper engine and scene thread under Robolectric, and checks through the
 * scene's fields how settings, scrolling, touches, visibility and surface changes act on it. Each
 * test attaches a fresh service with attach(boolean) and lets wall-clock time pass with
 * WallpaperHost.run. The @After method destroys the service so that no scene thread outlives its
 * test. Checks that depend on timing use margins because the thread runs in real time.
 */
package com.melritro.livewallpaper.fireflies.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    /**
     * Set by attach and read by the helpers; a null service means there is nothing to destroy.
     */
    private ServiceController<Firefly> service;
    private FireflyEngine engine;
    private FireflyThread scene;

    private void attach(boolean preview) throws Exception {
        service = Robolectric.buildService(Firefly.class).create();
        engine = WallpaperHost.attach(service.get(), preview);
        scene = WallpaperHost.scene(engine);
    }

    @After
    public void destroy() {
        if (service != null) {
            service.destroy();
        }
    }

    private SharedPreferences.Editor settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("FireflySettings", Context.MODE_PRIVATE).edit();
    }

    /**
     * Sums the renderer's per-layer fly counts, which gives the number of flies the renderer has
     * placed in its brightness layers.
     */
    private int fliesDrawn() throws Exception {
        Object renderer = WallpaperHost.field(engine, FireflyEngine.class, "renderer");
        int drawn = 0;
        for (byte layer : (byte[]) WallpaperHost.field(renderer, FireflyRenderer.class, "flyLevels")) {
            drawn += layer;
        }
        return drawn;
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        engine.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private double distanceOfFliesTo(float x, float y) {
        double sum = 0;
        for (int i = 0; i < scene.mFlies; i++) {
            sum += Math.hypot(scene.mMesh[i].posX - x, scene.mMesh[i].posY - y);
        }
        return sum / scene.mFlies;
    }

    @Test
    public void framesDrawEveryFlyInItsLayerFromTheAtlases() throws Exception {
        attach(false);
        WallpaperHost.run(500);
        assertEquals(1024f, TextureLoader.textureWidth, 0f);
        // The default amount is 30 flies, and all of them are drawn.
        assertEquals(30, fliesDrawn());
        float x = scene.mMesh[0].posX;
        WallpaperHost.run(300);
        assertTrue(x != scene.mMesh[0].posX);
    }

    @Test
    public void settingsApplyAtStartAndOnEveryChange() throws Exception {
        attach(false);
        assertEquals(30, scene.mFlies);
        assertEquals(1f, scene.mScrollState.mEasing, 0f);
        settings().putString("flyAmount", "10").putString("flyColorNew", Integer.toString(Color.rgb(255, 128, 0)))
                .putString("flySpeed", "50").commit();
        WallpaperHost.run(200);
        assertEquals(10, scene.mFlies);
        assertEquals(10, fliesDrawn());
        // rgb(255, 128, 0) becomes channels 1, 128/255 and 0 on each fly.
        assertEquals(1f, scene.mMesh[9].red, 0f);
        assertEquals(128 / 255f, scene.mMesh[9].green, 1e-6f);
        assertEquals(0f, scene.mMesh[9].blue, 0f);
        // A speed of 50 percent gives a speed scale of 0.5 and a timer factor of 1.5.
        assertEquals(0.5f, scene.mSpeedScale, 1e-6f);
        assertEquals(1.5f, scene.mTimerFactor, 1e-6f);
    }

    @Test
    public void unparsableSettingsKeepTheLastGoodValues() throws Exception {
        attach(false);
        settings().putString("flyAmount", "12").commit();
        // Bad values after a good 12 leave the amount at 12, the speed scale at its default of 1
        // and the colour's green channel at 1.
        settings().putString("flyAmount", "many").putString("flySpeed", "fast").putString("flyColorNew", "red").commit();
        // A zero wait only drains the main looper so the change listener runs.
        WallpaperHost.run(0);
        assertEquals(12, scene.mFlies);
        assertEquals(1f, scene.mSpeedScale, 0f);
        assertEquals(1f, scene.mMesh[0].green, 0f);
    }

    @Test
    public void scrollingEasesTheLayersWithParallaxAndTheLampsSwingAndSettle() throws Exception {
        attach(false);
        float background = scene.mBackground.posX;
        float rope = scene.mRopeMesh[0].posX;
        // Offset 1 is the last home screen; the scene eases there over the following frames rather
        // than jumping.
        engine.onOffsetsChanged(1f, 0f, 0.25f, 0f, 0, 0);
        double swing = 0;
        for (int i = 0; i < 15; i++) {
            WallpaperHost.run(100);
            swing = Math.max(swing, Math.abs(scene.mRopeMesh[0].angle));
        }
        assertEquals(1f, scene.mScrollState.mPosition, 0.05f);
        assertEquals(-scene.mScrollState.mPosition * scene.mBackgroundTravel, scene.mBackground.posX, 1f);
        // Parallax: for the same scroll, the rope lamps move more than 1.5 times as far as the
        // background.
        assertTrue(rope - scene.mRopeMesh[0].posX > 1.5f * (background - scene.mBackground.posX));
        assertTrue(swing > 0.05);
        WallpaperHost.run(4000);
        // Damping brings the swing under a quarter of its peak after four more seconds.
        assertTrue(Math.abs(scene.mRopeMesh[0].angle) < swing / 4);
    }

    @Test
    public void theSwipeSettingSetsHowFastTheSceneFollows() throws Exception {
        attach(false);
        settings().putString("swipe", "0.02").commit();
        // Gives the listener time to apply the slow easing before the swipe.
        WallpaperHost.run(100);
        engine.onOffsetsChanged(1f, 0f, 0.25f, 0f, 0, 0);
        WallpaperHost.run(1000);
        // With easing 0.02 the position is still short of 0.6 a second later, far from the target
        // of 1.
        assertTrue(scene.mScrollState.mPosition < 0.6f);
    }

    @Test
    public void autoPanMovesBySelfAndReturnsToTheHomeScreenOffsetWhenOff() throws Exception {
        attach(false);
        settings().putBoolean("autopan", true).commit();
        WallpaperHost.run(1000);
        // Auto-pan moves the position off the centre without any offset change.
        assertTrue(scene.mScrollState.mPosition > 0.5005f);
        engine.onOffsetsChanged(0.75f, 0f, 0.25f, 0f, 0, 0);
        // While auto-pan is on, a new home-screen offset does not move the scene straight there.
        assertTrue(scene.mScrollState.mPosition < 0.6f);
        settings().putBoolean("autopan", false).commit();
        WallpaperHost.run(0);
        // Turning auto-pan off puts the scene at the last reported offset at once, background
        // included.
        assertEquals(0.75f, scene.mScrollState.mPosition, 0f);
        assertEquals(-0.75f * scene.mBackgroundTravel, scene.mBackground.posX, 1f);
    }

    @Test
    public void aTouchDrawsTheFliesAndATapOnALampSwitchesItsGlow() throws Exception {
        attach(false);
        WallpaperHost.run(200);
        double before = distanceOfFliesTo(160, 400);
        touch(MotionEvent.ACTION_DOWN, 160, 400);
        WallpaperHost.run(3000);
        // Holding the touch for 3 s must bring the flies' mean distance at least 40 pixels closer.
        assertTrue(distanceOfFliesTo(160, 400) < before - 40);
        touch(MotionEvent.ACTION_UP, 160, 400);
        assertTrue(scene.mTouchTimer > 0);
        assertTrue(scene.mRopeMesh[0].visible);

        Lamp lamp = scene.mRopeMesh[0];
        // The lamp head hangs length pixels from its pivot along angle plus 90 degrees, so it is
        // straight down when the angle is 0.
        float headX = (float) (lamp.posX + Math.cos(lamp.angle + Math.PI / 2) * lamp.length);
        float headY = (float) (lamp.posY + Math.sin(lamp.angle + Math.PI / 2) * lamp.length);
        touch(MotionEvent.ACTION_DOWN, headX, headY);
        assertFalse(lamp.visible);
        // Each tap on the head toggles the glow, first off and then on.
        touch(MotionEvent.ACTION_DOWN, headX, headY);
        assertTrue(lamp.visible);
    }

    @Test
    public void visibilityPausesAndResumesAndDestroyEndsTheThread() throws Exception {
        attach(false);
        engine.onVisibilityChanged(false);
        WallpaperHost.run(200);
        float x = scene.mMesh[0].posX;
        WallpaperHost.run(300);
        assertEquals(x, scene.mMesh[0].posX, 0f);
        engine.onVisibilityChanged(true);
        WallpaperHost.run(300);
        assertTrue(x != scene.mMesh[0].posX);
        service.destroy();
        service = null;
        assertFalse(scene.isAlive());
    }

    @Test
    public void aSurfaceChangeResizesTheSceneToTheNewOrientation() throws Exception {
        attach(false);
        // Landscape qualifiers plus a swapped 470 by 320 surface make the scene re-derive its
        // layout.
        RuntimeEnvironment.setQualifiers("+land");
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, 470, 320);
        assertTrue(scene.mLandscape);
        assertTrue(scene.mSWidth > scene.mSHeight);
        // The background travel is the scaled 1024-pixel texture width minus the screen width.
        assertEquals(1024 * scene.mScale - scene.mSWidth, scene.mBackgroundTravel, 1f);
        assertEquals(scene.mHalfHeight + scene.mSHeight * 1.1f, scene.mTargetMinY + scene.mTargetRangeY, 2f);
    }

    @Test
    public void aPreviewStaysCentred() throws Exception {
        attach(true);
        // A preview starts centred at 0.5 and ignores the home-screen offset.
        assertEquals(0.5f, scene.mScrollState.mPosition, 0f);
        engine.onOffsetsChanged(1f, 0f, 0.25f, 0f, 0, 0);
        WallpaperHost.run(300);
        assertEquals(0.5f, scene.mScrollState.mPosition, 0.01f);
        assertEquals(0.5f, scene.mScrollState.mOffset, 0f);
    }
}
