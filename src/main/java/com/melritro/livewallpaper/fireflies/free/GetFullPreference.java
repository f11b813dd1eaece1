/*
 * Non-selectable, non-persisted settings row whose layout holds one button; binding gives that
 * button a MarketLinkListener holding this preference.
 */
package com.melritro.livewallpaper.fireflies.free;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class GetFullPreference extends Preference {

	public GetFullPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPreference();
	}

	public GetFullPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPreference();
	}

	public GetFullPreference(Context context) {
		super(context);
		initPreference();
	}

	/**
	 * Each constructor ends here to apply the same layout and flags.
	 */
	private void initPreference(){
		this.setLayoutResource(R.layout.getfullpreference);
        this.setSelectable(false);
        this.setPersistent(false);
	}
	
	@Override
	public void onBindView(View view) {
		super.onBindView(view);
		// The layout must contain getfullbutton, because the result is used without a null check.
		Button full = (Button) view.findViewById(R.id.getfullbutton);
		full.setOnClickListener( new MarketLinkListener(this) );
	}
}
