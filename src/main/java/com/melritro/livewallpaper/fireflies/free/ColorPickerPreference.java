/*
 * Setting that opens a colour picker dialog seeded from the persisted colour string, while
 * ColorChangeListener writes the chosen colour back. The open dialog is kept in one field:
 * dismissing clears it, and saving state while it shows captures the dialog's state in a
 * SavedState and closes it, so that restoring can reopen it.
 */
package com.melritro.livewallpaper.fireflies.free;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;

public class ColorPickerPreference extends Preference implements DialogInterface.OnDismissListener {

	private yuku.ambilwarna.AmbilWarnaDialog colorPicker;
	
	public ColorPickerPreference(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.dialogPreferenceStyle);
	}
	
	
	public ColorPickerPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onClick(){
		showPicker(null);
	}
		
	/**
	 * state is null for a plain click and holds the dialog's saved state when reopening after
	 * recreation; it is applied after create() and before show().
	 */
	private void showPicker(Bundle state){
		// If the stored text is not an integer, the parse fails and the picker opens with -1.
		int color = -1;
		String value = this.getPersistedString("-1");
		try{
			color=Integer.parseInt(value);
		}catch (Exception e) {
			e.printStackTrace();
		}
			
		colorPicker = new yuku.ambilwarna.AmbilWarnaDialog(getContext(), color, new ColorChangeListener(this));
		colorPicker.create();
		
		if(state!=null){
			colorPicker.onRestoreInstanceState(state);
		}
		// This preference becomes the dismiss listener so that onDismiss can clear the field once
		// the user closes the dialog.
		colorPicker.setOnDismissListener(this);
		colorPicker.show();
	}
	

	static class SavedState extends BaseSavedState{
		boolean pickerOpen;
		Bundle pickerState;
		
		public SavedState(Parcelable superState) {
			super(superState);
		}
		
		public SavedState(Parcel source){
			super(source);
			// Fields are read in the order writeToParcel wrote them: the flag as an int, with 1
			// for true, then the bundle.
			pickerOpen = source.readInt() == 1;
			pickerState = source.readBundle();
		}
		
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(pickerOpen?1:0);
			dest.writeBundle(pickerState);
		}
		
		public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();

	}
		
	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		// Only when a picker exists and is showing is its state saved and the picker
		// dropped. Otherwise the plain superState goes out, and restore falls through to the
		// superclass.
		if (this.colorPicker != null && this.colorPicker.isShowing()) { 
			SavedState myState = new SavedState(superState);
			myState.pickerOpen=true;
			myState.pickerState = this.colorPicker.onSaveInstanceState();
			this.colorPicker.dismiss();
			this.colorPicker = null;
			return myState;
		} 
		else 
		{
			return superState; 
		}
	}
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Only a SavedState of exactly this class carries picker data; anything else goes to the
		// superclass unchanged.
		if(state==null || ! state.getClass().equals(SavedState.class))
		{
			super.onRestoreInstanceState(state);
			return;
		}

		SavedState myState = (SavedState)state;
		super.onRestoreInstanceState(myState.getSuperState());
		if(myState.pickerOpen){
			showPicker(myState.pickerState);
		}
		
	}
	
	public void onDismiss(DialogInterface arg0) {
		this.colorPicker = null;
	}
	
	@Override
	public void onPrepareForRemoval() {
		if(this.colorPicker!=null){
			this.colorPicker.dismiss();
		}
		this.colorPicker=null;
	}
}
