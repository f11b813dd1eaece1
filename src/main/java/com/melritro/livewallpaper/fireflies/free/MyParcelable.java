/*
 * Keeps the slider preference's unconfirmed value through activity recreation by writing one int
 * after the parent's saved state.
 */
package com.melritro.livewallpaper.fireflies.free;

import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

/**
 * Saved state of SliderPreference: the slider's unconfirmed value.
 */
final class MyParcelable extends Preference.BaseSavedState {

    int value;

    MyParcelable(Parcelable superState) {
        super(superState);
    }

    MyParcelable(Parcel source) {
        super(source);
        // The int is read after the parent's state, in the same order writeToParcel writes it.
        value = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(value);
    }

    public static final Parcelable.Creator CREATOR = new MyParcelableCreator();
}
