/*
 * Click handler that asks the system to view a fixed web page, starting the activity from the
 * context of the about preference it was given.
 */
package com.melritro.livewallpaper.fireflies.free;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class HomepageClickListener implements View.OnClickListener{

	final AboutPreference preference;
	
	HomepageClickListener(AboutPreference preference){
		this.preference=preference;
	}
	
	public final void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://lumenapps.example"));
		preference.getContext().startActivity(intent);
	}

}
