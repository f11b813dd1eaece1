/*
 * Drives the settings activity through its list rows and dialogs under Robolectric, and checks
 * what lands in the FireflySettings shared preferences and in the rows' summaries. Each test gets
 * a freshly set-up activity from the field initialiser. After every click the main looper is idled
 * so that dialogs show and listeners run before the assertions.
 */
package com.melritro.livewallpaper.fireflies.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The same preference file the settings screen writes and the wallpaper reads, so tests can
     * seed values or check stored ones.
     */
    private final SharedPreferences settings =
            RuntimeEnvironment.getApplication().getSharedPreferences("FireflySettings", Context.MODE_PRIVATE);
    private final ActivityController<FireflySettings> controller = Robolectric.buildActivity(FireflySettings.class).setup();

    /**
     * Clicks a list row by position, lets the main looper run so its dialog appears, and returns
     * the newest dialog; for a row that opens none, this is whatever dialog showed last, or null.
     */
    private AlertDialog clickRow(int position) {
        ListView list = controller.get().getListView();
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Asks the adapter for a new view of the row, so its widgets exist without scrolling or laying
     * out the list.
     */
    private View row(int position) {
        ListView list = controller.get().getListView();
        return list.getAdapter().getView(position, null, list);
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses the right arrow on the slider as a user would, moving it by its key increment and
     * reporting the change as coming from the user.
     */
    private static void dragRight(SeekBar slider) {
        slider.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
    }

    /**
     * Collects sliders depth-first in layout order, so in the colour dialog index 0 is red and
     * index 1 is green.
     */
    private static List<SeekBar> seekBars(View view, List<SeekBar> found) {
        if (view instanceof SeekBar) {
            found.add((SeekBar) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                seekBars(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void theScreenListsItsRowsWithTheirSummaries() {
        PreferenceActivity activity = controller.get();
        assertEquals(8, activity.getListView().getAdapter().getCount());
        assertEquals("Current: 30", activity.findPreference("flyAmount").getSummary());
        assertEquals("Current: 100%", activity.findPreference("flySpeed").getSummary());
        assertEquals("Touch the screen to draw the fireflies towards your finger. Tap a lamp to switch its light on or off.",
                ((TextView) row(5).findViewById(R.id.textwidget)).getText().toString());
    }

    @Test
    public void aSliderStepsWithinItsBoundsAndStoresOnOk() {
        AlertDialog dialog = clickRow(0);
        assertEquals("30", text(dialog, R.id.amount));
        dialog.findViewById(R.id.plus).performClick();
        // 30 is the top of the amount range, so plus changes nothing.
        assertEquals("30", text(dialog, R.id.amount));
        dialog.findViewById(R.id.minus).performClick();
        dialog.findViewById(R.id.minus).performClick();
        assertEquals("28", text(dialog, R.id.amount));
        SeekBar slider = (SeekBar) dialog.findViewById(R.id.slider);
        // The slider counts from 0 while the amount counts from 1, so 28 sits at progress 27.
        assertEquals(27, slider.getProgress());
        dragRight(slider);
        assertEquals("29", text(dialog, R.id.amount));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Only OK stores the value, and it stores it as a string.
        assertEquals("29", settings.getString("flyAmount", null));
        assertEquals("Current: 29", controller.get().findPreference("flyAmount").getSummary());

        dialog = clickRow(1);
        assertEquals("100%", text(dialog, R.id.amount));
        // The lower label shows the speed slider's minimum, and minus steps by 10 percentage
        // points.
        assertEquals("20", text(dialog, R.id.lower));
        dialog.findViewById(R.id.minus).performClick();
        assertEquals("90%", text(dialog, R.id.amount));
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        // Cancel puts the display back to the stored 100% and leaves the key unset.
        assertEquals("100%", text(dialog, R.id.amount));
        assertEquals(null, settings.getString("flySpeed", null));
    }

    @Test
    public void unparsableStoredValuesFallBack() {
        settings.edit().putString("flyAmount", "many").putString("flyColorNew", "red").commit();
        // An unparsable amount gives an empty summary, and an unparsable colour opens the picker
        // at 255 on every channel.
        assertEquals("", controller.get().findPreference("flyAmount").getSummary());
        for (SeekBar slider : seekBars(clickRow(2).getWindow().getDecorView(), new ArrayList<>())) {
            assertEquals(255, slider.getProgress());
        }
    }

    @Test
    public void anOpenSliderKeepsItsUnconfirmedValueAcrossRecreation() {
        AlertDialog dialog = clickRow(0);
        dialog.findViewById(R.id.minus).performClick();
        // Recreation dismisses and restores the open dialog; the minus step to 29 survives only
        // through saved state.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("29", text(dialog, R.id.amount));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("29", settings.getString("flyAmount", null));
    }

    @Test
    public void theColourPickerStartsAtTheStoredColourAndSurvivesRecreation() {
        settings.edit().putString("flyColorNew", Integer.toString(Color.rgb(10, 200, 30))).commit();
        AlertDialog dialog = clickRow(2);
        List<SeekBar> sliders = seekBars(dialog.getWindow().getDecorView(), new ArrayList<>());
        // rgb(10, 200, 30) puts the green slider at 200.
        assertEquals(200, sliders.get(1).getProgress());
        dragRight(sliders.get(0));
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dragged red value, now above the stored 10, must survive recreation and be what OK
        // stores.
        int red = seekBars(dialog.getWindow().getDecorView(), new ArrayList<>()).get(0).getProgress();
        assertTrue(red > 10);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Integer.toString(Color.rgb(red, 200, 30)), settings.getString("flyColorNew", null));
    }

    @Test
    public void autoPanAndSwipeAreStoredAndTheRunningWallpaperAppliesThem() throws Exception {
        // A running wallpaper is attached first so the test can see it react to the stored
        // changes.
        ServiceController<Firefly> service = Robolectric.buildService(Firefly.class).create();
        try {
            FireflyThread scene = WallpaperHost.scene(WallpaperHost.attach(service.get(), false));
            // Clicking row 3 turns auto-pan on, both in the file and in the running scene.
            clickRow(3);
            assertTrue(settings.getBoolean("autopan", false));
            assertTrue(scene.mScrollState.mAutoScroll);

            ListView choices = clickRow(4).getListView();
            // The third choice is labelled 2.0 (fast) but stores 2.0, which becomes the scroll
            // easing.
            assertEquals("2.0 (fast)", choices.getItemAtPosition(2));
            choices.performItemClick(null, 2, choices.getItemIdAtPosition(2));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("2.0", settings.getString("swipe", null));
            assertEquals(2f, scene.mScrollState.mEasing, 0f);
        } finally {
            service.destroy();
        }
    }

    @Test
    public void aboutAndGetFullShowTheAppAndOpenItsPages() {
        View about = row(7);
        // Row 7 is the about box and row 6 the get-full box; each button starts a view activity
        // whose data is checked.
        assertEquals("Fireflies Free", ((TextView) about.findViewById(R.id.name)).getText().toString());
        assertEquals("1.2.2", ((TextView) about.findViewById(R.id.versionnumber)).getText().toString());
        about.findViewById(R.id.logo).performClick();
        assertEquals("http://lumenapps.example", shadowOf(controller.get()).getNextStartedActivity().getDataString());
        about.findViewById(R.id.ratebutton).performClick();
        assertEquals("market://details?id=com.melritro.livewallpaper.fireflies.free",
                shadowOf(controller.get()).getNextStartedActivity().getDataString());
        row(6).findViewById(R.id.getfullbutton).performClick();
        assertEquals("market://details?id=com.melritro.livewallpaper.fireflies",
                shadowOf(controller.get()).getNextStartedActivity().getDataString());
    }
}
