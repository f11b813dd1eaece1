/*
 * Drives the launcher activity, the wallpaper service and the settings activity one after another
 * under Robolectric, and prints their state instead of asserting it. The wallpaper part runs the
 * real scene thread for wall-clock seconds through WallpaperHost, so the printed positions differ
 * from run to run.
 */
package com.melritro.livewallpaper.fireflies.free;

import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric as a phone would: the launcher activity, the wallpaper on the
 * home screen, then its settings screen, and prints what each shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        System.out.println("Start toast: " + ShadowToast.getTextOfLatestToast());
        // If Start launched nothing for a result, the call gives null and this line throws.
        System.out.println("Start opened: " + shadowOf(start).getNextStartedActivityForResult().intent.getAction());

        ServiceController<Firefly> service = Robolectric.buildService(Firefly.class).create();
        // False attaches it as the home-screen wallpaper, not as a preview.
        FireflyEngine engine = WallpaperHost.attach(service.get(), false);
        FireflyThread scene = WallpaperHost.scene(engine);
        WallpaperHost.run(2000);
        print("Wallpaper after 2 s", scene);
        // An x offset of 1 with a step of 0.25 is the fifth and last of five home screens.
        engine.onOffsetsChanged(1f, 0f, 0.25f, 0f, 0, 0);
        long now = SystemClock.uptimeMillis();
        engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0));
        WallpaperHost.run(2000);
        print("Wallpaper 2 s after a swipe to the last home screen and a touch at 10,10", scene);
        service.destroy();
        // Destroying the service ends the scene thread, as WallpaperTest asserts, so this prints
        // false when all works.
        System.out.println("Wallpaper thread alive after destroy: " + scene.isAlive());

        PreferenceActivity settings = Robolectric.buildActivity(FireflySettings.class).setup().get();
        PreferenceScreen screen = settings.getPreferenceScreen();
        System.out.println("Settings rows:");
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference row = screen.getPreference(i);
            System.out.println("  " + row.getClass().getSimpleName() + ": " + row.getTitle() + " | " + row.getSummary());
        }
    }

    private static void print(String title, FireflyThread scene) {
        System.out.printf("%s: scroll %.2f, background x %.0f%n", title, scene.mScrollState.mPosition, scene.mBackground.posX);
        // Prints only the first lamp of each of the four lamp groups.
        for (Lamp[] group : new Lamp[][] {scene.mRopeMesh, scene.mReflectorMesh, scene.mTrafficMesh, scene.mSkyMesh}) {
            System.out.printf("  lamp at %.0f,%.0f swing %.3f rad, glow %s%n", group[0].posX, group[0].posY, group[0].angle, group[0].visible ? "on" : "off");
        }
        StringBuilder flies = new StringBuilder("  " + scene.mFlies + " flies:");
        // Only the first mFlies entries of mMesh are live flies.
        for (int i = 0; i < scene.mFlies; i++) {
            flies.append(String.format(" %.0f,%.0f", scene.mMesh[i].posX, scene.mMesh[i].posY));
        }
        System.out.println(flies);
    }
}
