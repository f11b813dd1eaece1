/*
 * Parcelable creator for the colour picker's SavedState: it rebuilds an instance through the
 * parcel constructor and allocates typed arrays on request.
 */
package com.melritro.livewallpaper.fireflies.free;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator<ColorPickerPreference.SavedState> {
	public final ColorPickerPreference.SavedState createFromParcel(Parcel in) {
		return new ColorPickerPreference.SavedState(in);
	}

	public final ColorPickerPreference.SavedState[] newArray(int size) {
		return new ColorPickerPreference.SavedState[size];
	}
}
