/*
 * Integer setting edited in a dialog with a seek bar and minus and plus buttons. The value is kept
 * as a string in shared preferences. currentValue is the value being edited and persistedValue the
 * last stored one, so cancelling can roll back. Slider positions map to values as minValue +
 * progress*step, and every shown value is multiplied by multiplier and followed by unit.
 */
package com.melritro.livewallpaper.fireflies.free;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

public class SliderPreference extends DialogPreference implements android.widget.SeekBar.OnSeekBarChangeListener {

	/** Steps. */
	protected int step;
	/** Max value. */
	protected int maxValue;
	/** Min value. */
	protected int minValue;

	/** Unit */
	protected String unit;

	protected String upperLabel;
	protected String lowerLabel;
	
	protected int currentValue;
	protected int persistedValue;
	protected int multiplier;
	protected TextView amountView;
	protected SeekBar slider;

	/**
	 * The summary is rebuilt from storage on every call, so it follows the stored value.
	 */
	@Override
	public CharSequence getSummary(){
		return this.buildSummary();
	}
	
	public SliderPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.readAttributes(attrs);
	}

	public SliderPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.readAttributes(attrs);
	}
	
	/**
	 * Indexes 0 to 6 of the styled attributes hold max, min, upper label, lower label, step,
	 * multiplier and unit. A missing or non-integer max, min or step leaves that field at 0; a
	 * missing multiplier becomes 1, and a non-integer one stays 0.
	 */
	private void readAttributes(AttributeSet attrs){
		TypedArray attributes = this.getContext().obtainStyledAttributes(attrs, StyleableAttrs.attrIds);
		String maxString = attributes.getString(0);
		try{
			this.maxValue=Integer.parseInt(maxString);
		}catch (Exception e) {
		}
		String minString = attributes.getString(1);
		try{
			this.minValue=Integer.parseInt(minString);
		}catch (Exception e) {
		}
		
		String stepString = attributes.getString(4);
		try{
			this.step=Integer.parseInt(stepString);
		}catch (Exception e) {
		}
		
		String multiplyString = attributes.getString(5);
		try{
			if(multiplyString==null) this.multiplier=1;
			else this.multiplier=Integer.parseInt(multiplyString);
		}catch (Exception e) {
		}
		
		unit = attributes.getString(6);
		if(unit==null) unit="";
		
		this.lowerLabel = attributes.getString(3);
		this.upperLabel = attributes.getString(2);
		
		attributes.recycle();

		// persistedValue is still 0 here, so a key with nothing stored parses as 0.
		String value = getPersistedString(""+this.persistedValue);
		try {
			this.currentValue=Integer.parseInt(value);
			this.persistedValue = this.currentValue;
		}catch (Exception nfe) { 
			nfe.printStackTrace();
		}
		
		
		this.setDialogLayoutResource(R.layout.sliderpreference);
	}
	
	private String buildSummary(){
		String summary = "";
		String value = getPersistedString(""+this.persistedValue);
		
		try {
			// A stored "5" with multiplier 10 and unit "%" gives "Current: 50%"; an unparsable
			// value gives an empty summary.
			int uValue=Integer.parseInt(value);
			uValue*=multiplier;
			summary = "Current: "+uValue+unit;
		}catch (Exception e) { 
			e.printStackTrace();
		}
		return summary;
	}
	
	@Override
	public Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		final MyParcelable myState = new MyParcelable(superState);
		// Saves the value being edited, not the stored one, so an unconfirmed slider position
		// survives recreation.
		myState.value = currentValue;
		return myState;
	}
	
	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}
	
	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		String value = restoreValue ? getPersistedString((String) defaultValue) : (String) defaultValue;
		try {
			this.currentValue=Integer.parseInt(value);
			this.persistedValue = this.currentValue;
		}catch (Exception nfe) {  
			nfe.printStackTrace();
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if(state == null || !state.getClass().equals(MyParcelable.class)) {
			super.onRestoreInstanceState(state);
			return;
		}
		final MyParcelable myState = (MyParcelable) state;
		this.currentValue=myState.value;

		super.onRestoreInstanceState(myState.getSuperState());
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if(positiveResult){
			SharedPreferences.Editor editor = this.getEditor();
			editor.putString(this.getKey(), this.currentValue+"");

			// Because getSummary is overridden, the text passed here is not what getSummary later
			// returns.
			setSummary("Current: "+currentValue*multiplier+unit);
			editor.commit();
			this.persistedValue = currentValue;
		}
		else{
			// Cancel rolls the edit back to the last stored value and moves the open dialog's
			// views to match it.
			this.currentValue = this.persistedValue;
			this.amountView.setText(""+(currentValue*multiplier)+unit);
			this.slider.setProgress((currentValue-this.minValue)/this.step);
		}
		// The listener is detached so that the dialog's seek bar no longer reports to this
		// preference once the dialog is closed.
		slider.setOnSeekBarChangeListener(null);

		super.onDialogClosed(positiveResult);
	}
		
	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		amountView = ((TextView)view.findViewById(R.id.amount));
		amountView.setText(""+(currentValue*multiplier)+unit);
		((Button)view.findViewById(R.id.minus)).setOnClickListener(new SliderDecrementListener(this));
		((Button)view.findViewById(R.id.plus)).setOnClickListener(new SliderIncrementListener(this));
		TextView txt = (TextView)view.findViewById(R.id.lower);

		if(lowerLabel!=null){
			txt.setText(lowerLabel);
		}else{
			txt.setText(minValue*multiplier+"");
		}

		txt = (TextView)view.findViewById(R.id.upper);
		if(upperLabel!=null){
			txt.setText(upperLabel);
		}else{
			txt.setText(maxValue*multiplier+"");
		}
		slider = (SeekBar) view.findViewById(R.id.slider); 
		slider.setOnSeekBarChangeListener(this);
		// This uses integer division: max 100, min 10 and step 7 give 12 positions, so the highest
		// reachable value is 10+12*7=94.
		slider.setMax((maxValue-minValue)/step);
		// This is the inverse of onProgressChanged: min 10, step 5 and value 25 give progress 3.
		slider.setProgress((currentValue-minValue)/step);
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags change the value, so the setProgress calls in this class do not
		// overwrite currentValue.
		if(fromUser){
			currentValue=minValue;
			currentValue+=(progress*step);
			amountView.setText(""+(currentValue*multiplier)+unit);
		}

	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
