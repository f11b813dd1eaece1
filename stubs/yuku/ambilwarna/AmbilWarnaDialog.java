// Stand-in for the colour picker library's dialog and its listener, which no registry serves: a
// dialog with red, green and blue sliders that starts from the given colour.
package yuku.ambilwarna;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * The library's dialog picks colours on a hue and saturation-value panel; this one offers three
 * RGB sliders instead.
 */
public class AmbilWarnaDialog implements SeekBar.OnSeekBarChangeListener {

    /**
     * The library's listener also has onCancel, and both of its methods receive the dialog as
     * well.
     */
    public interface OnAmbilWarnaListener {
        /** Called with the chosen colour when the user presses OK. */
        void onOk(int color);
    }

    private final Context context;
    private final OnAmbilWarnaListener listener;
    private int color;
    private final SeekBar[] sliders = new SeekBar[3];
    private View preview;
    private AlertDialog dialog;

    public AmbilWarnaDialog(Context context, int color, OnAmbilWarnaListener listener) {
        this.context = context;
        this.color = color;
        this.listener = listener;
    }

    /** Builds the dialog. */
    public void create() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        preview = new View(context);
        layout.addView(preview, LinearLayout.LayoutParams.MATCH_PARENT, 96);
        for (int n = 0; n < 3; n++) {
            sliders[n] = new SeekBar(context);
            sliders[n].setMax(255);
            sliders[n].setOnSeekBarChangeListener(this);
            layout.addView(sliders[n]);
        }
        showColor();
        dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (d, which) -> listener.onOk(color))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /** Restores the colour that onSaveInstanceState() saved. */
    public void onRestoreInstanceState(Bundle state) {
        color = state.getInt("color", color);
        showColor();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismiss) {
        dialog.setOnDismissListener(onDismiss);
    }

    /** Shows the dialog. */
    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /** The colour being chosen, for onRestoreInstanceState(Bundle). */
    public Bundle onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putInt("color", color);
        return state;
    }

    private void showColor() {
        sliders[0].setProgress(Color.red(color));
        sliders[1].setProgress(Color.green(color));
        sliders[2].setProgress(Color.blue(color));
        preview.setBackgroundColor(color);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            color = Color.rgb(sliders[0].getProgress(), sliders[1].getProgress(), sliders[2].getProgress());
            preview.setBackgroundColor(color);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
