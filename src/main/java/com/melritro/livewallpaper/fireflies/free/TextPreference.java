/*
 * Read-only settings row that shows its summary text in the layout's textwidget view, if that view
 * is present.
 */
package com.melritro.livewallpaper.fireflies.free;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class TextPreference extends Preference {

	public TextPreference(Context context) {
		// The shorter constructors chain to the three-argument one with a null attribute set and
		// style 0.
		this(context, null);
	}

	public TextPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TextPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayoutResource(R.layout.textpreference);

		setSelectable(false);
		setPersistent(false);
		// With this set to false, a disabled state would not grey out the view; setEnabled(true)
		// then enables the row anyway.
		setShouldDisableView(false);
		setEnabled(true);
	}

	@Override
    public void onBindView(View view)
    {
		super.onBindView(view);

		TextView txt = (TextView)view.findViewById(R.id.textwidget);
		if(txt!=null){
			txt.setText(getSummary());
		}
    }
}
