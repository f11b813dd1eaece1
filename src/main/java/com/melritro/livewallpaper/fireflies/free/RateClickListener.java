/*
 * Click handler that opens the app store's details page for this app, building the URI from the
 * package name of the about preference's context and starting a view activity.
 */
package com.melritro.livewallpaper.fireflies.free;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class RateClickListener implements View.OnClickListener{

	final AboutPreference preference;
	
	RateClickListener(AboutPreference preference){
		this.preference=preference;
	}
	
	public final void onClick(View v) {
		String packageName = preference.getContext().getPackageName();
		final Uri uri = Uri.parse("market://details?id="+packageName);
		final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		preference.getContext().startActivity(intent);
	}

}
