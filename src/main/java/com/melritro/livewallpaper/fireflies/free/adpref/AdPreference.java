package com.melritro.livewallpaper.fireflies.free.adpref;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.melritro.livewallpaper.fireflies.free.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.GregorianCalendar;

public class AdPreference extends Preference {

	/**
	 * Static, so this state is shared by every AdPreference instance and outlives any one of them.
	 */
	public static boolean refreshPending = false;
	public static boolean adsEnabled = true;
	public static int shownAdId = 0;

	GregorianCalendar calendar = new GregorianCalendar();
	boolean adLoaded = true;
	CustomImageView adImage;
	TextView adText;
	AdData adData;

	public AdPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAdView();
	}

	public AdPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAdView();
	}

	/**
	 * Inits the ad view by setting various properties, and starting a new
	 * AdLoaderTask
	 */
	private void initAdView() {
		adsEnabled = true;
		setLayoutResource(R.layout.adpreference);
		setSelectable(false);
		setPersistent(false);
		ImageCallback imgCallback = new ImageCallback(this);
		DataCallback dataCallback = new DataCallback(this);
		Thread thread = new Thread(new AdLoaderTask(this, dataCallback,
				imgCallback));
		thread.start();
	}

	@Override
	public void onBindView(View view) {
		super.onBindView(view);
		adImage = (CustomImageView) view.findViewById(R.id.ad);
		adText = (TextView) view.findViewById(R.id.adtext);

		// The field starts true, so the first bind tries the saved "ad" file.
		bindAd(adLoaded, AdUtils.getAdData(getContext()));
	}

	/**
	 * Needs onBindView to have run first, because adImage and adText must be set.
	 */
	public final void bindAd(boolean loadFromFile, AdData adData) {

		// Shadows the field. loadAdImage updates the field itself.
		boolean adLoaded = loadAdImage(loadFromFile, adData);
		adImage.adLoaded = adLoaded;
		adImage.adData = adData;
		adImage.postInvalidate();
	}

	/**
	 * Saves the state of the ad if it is shown. Called by CustomImageView class
	 * 
	 * @param context
	 *            Context to use
	 * @param adLoaded
	 *            whether an ad is loaded
	 * @param adData
	 *            AdData for the loaded ad
	 */
	public static void saveAdState(Context context, boolean adLoaded,
			AdData adData) {
		// Runs on every redraw, so storage is written only when the shown id changes. Nothing is
		// saved once disableAds has run.
		if (adsEnabled)
			if (adLoaded && adData != null && shownAdId != adData.id) {
				shownAdId = adData.id;
				AdStorage.saveShownId(context, shownAdId);
			} else if (!adLoaded && shownAdId != -10) {
				shownAdId = -10;
				AdStorage.saveShownId(context, shownAdId);
			}
	}

	/**
	 * Disables the ads by changing static state, so that if the activity gets
	 * recreated, ads won't show up and no further ad state is saved
	 */
	public static void disableAds() {
		// -1 is the id recorded once ads are disabled.
		shownAdId = -1;
		adsEnabled = false;
	}

	/**
	 * Returns true only if the "ad" file decoded. Otherwise the bundled drawable is shown with a
	 * default click listener.
	 */
	private boolean loadAdImage(boolean loadFromFile, AdData adData) {
		boolean success = true;
		try {
			if (loadFromFile) {
				InputStream is = getContext().openFileInput("ad");
				Bitmap bm = BitmapFactory.decodeStream(is);
				is.close();
				// decodeStream gives null for unreadable data. Throwing sends that case through
				// the same fallback as a missing file.
				if (bm == null)
					throw new FileNotFoundException();
				bm = AdUtils.frame(getContext(), bm);
				adImage.setImageBitmap(bm);
				adImage.setOnClickListener(new AdClickListener(this, adData));
				if (adData != null && adData.text != null
						&& !adData.text.equals(""))
					adText.setText(adData.text);
				else
					adText.setText("Ramblings of the day:");

				adLoaded = true;
			} else
				throw new FileNotFoundException();
		} catch (IOException e) {
			// no usable ad image, so we don't have an ad; show orig image
			adLoaded = false;
			success = false;
		}
		if (!success) {
			adText.setText("Ramblings of the day:");
			Bitmap bm = AdUtils.frame(getContext(), BitmapFactory
					.decodeResource(getContext().getResources(),
							R.drawable.ramdroid));
			adImage.setImageBitmap(bm);
			adImage.setOnClickListener(new DefaultAdClickListener(this));
			adLoaded = false;
		}
		return success;
	}
}
