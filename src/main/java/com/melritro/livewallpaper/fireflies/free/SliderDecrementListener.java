/*
 * On click, lowers the owning slider preference's value by one step while it is above minValue. It
 * then shows the value times multiplier plus unit, and sets the slider progress to the number of
 * steps above the minimum.
 */
package com.melritro.livewallpaper.fireflies.free;

import android.view.View;

final class SliderDecrementListener implements android.view.View.OnClickListener {

    final SliderPreference s;

    SliderDecrementListener(final SliderPreference s) {
        this.s = s;
    }

    @Override
    public final void onClick(View v) {
        if (this.s.currentValue > this.s.minValue) {
            this.s.currentValue -= this.s.step;
            this.s.amountView.setText(this.s.currentValue * this.s.multiplier + this.s.unit);

            this.s.slider.setProgress((this.s.currentValue - this.s.minValue) / this.s.step);
        }

    }

}
