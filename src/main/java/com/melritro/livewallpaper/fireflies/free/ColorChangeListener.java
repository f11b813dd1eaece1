/*
 * Receives the colour chosen in the picker dialog and stores it as a decimal string under the
 * preference's key, for example -5 as "-5", committing at once.
 */
package com.melritro.livewallpaper.fireflies.free;

import android.content.SharedPreferences;

final class ColorChangeListener implements yuku.ambilwarna.AmbilWarnaDialog.OnAmbilWarnaListener{

	final ColorPickerPreference preference;
	
	ColorChangeListener(ColorPickerPreference preference){
		this.preference=preference;
	}
	
	public final void onOk(int color) {
		SharedPreferences.Editor editor = preference.getEditor();
		editor.putString(preference.getKey(), color+"");
		editor.commit();
	}
}
