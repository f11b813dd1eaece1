/*
 * Image view that reports on each draw whether an ad is loaded, and which one, to
 * AdPreference.saveAdState; AdPreference.bindAd sets both fields and then calls postInvalidate to
 * trigger that draw.
 */
package com.melritro.livewallpaper.fireflies.free.adpref;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A customimageview which saves the adstate when it is redrawn
 */
public class CustomImageView extends ImageView {

	protected boolean adLoaded = false;
	protected AdData adData = null;

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Runs on every redraw, but saveAdState stores an id only when ads are enabled and the id
		// differs from the last one saved.
		AdPreference.saveAdState(getContext(), adLoaded, adData);
	}
}
