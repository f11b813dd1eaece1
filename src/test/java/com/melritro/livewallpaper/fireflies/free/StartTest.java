/*
 * Checks the launcher activity: it shows a hint toast, asks for the live wallpaper chooser with a
 * result and finishes on whatever comes back, or shows an error toast when nothing can handle the
 * chooser.
 */
package com.melritro.livewallpaper.fireflies.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void opensTheChooserWithItsHintAndFinishesOnAnyResult() {
        ActivityController<Start> controller = Robolectric.buildActivity(Start.class).setup();
        ShadowActivity start = shadowOf(controller.get());
        assertEquals("Choose \"Fireflies Free\" to start the Live Wallpaper!", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult chooser = start.getNextStartedActivityForResult();
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, chooser.intent.getAction());

        // Cancel is enough, because the activity finishes on any result code.
        start.receiveResult(chooser.intent, Activity.RESULT_CANCELED, new Intent());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void showsTheErrorToastWhereNoChooserExists() {
        // Makes Robolectric refuse to start an activity that no installed app resolves, as on a
        // device without a chooser.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        assertEquals("Could not launch Live Wallpaper Chooser - your device does not support live wallpapers?",
                ShadowToast.getTextOfLatestToast());
        // One toast in all: in this case only the error is shown and the hint is not.
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(shadowOf(start).getNextStartedActivityForResult());
    }
}
