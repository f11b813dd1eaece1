/*
 * Settings screen. The preferences file name is set before the XML preferences are added, so each
 * of them reads and writes that named file.
 */
package com.melritro.livewallpaper.fireflies.free;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class FireflySettings extends PreferenceActivity{
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      getPreferenceManager().setSharedPreferencesName("FireflySettings");
	      setContentView(R.layout.settings);    
	      this.addPreferencesFromResource(R.xml.firefly_settings);
	    }
	
}
