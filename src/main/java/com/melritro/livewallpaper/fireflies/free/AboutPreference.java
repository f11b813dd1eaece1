/*
 * Renders a non-interactive about row in the settings screen. When its view is bound, it fills in
 * the app name and the installed version, turns two text fields into tappable web links, and wires
 * the logo and the rate button to click listeners that hold this preference for its context. Every
 * child view lookup is null-checked, so a layout lacking any of them still binds.
 */
package com.melritro.livewallpaper.fireflies.free;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class AboutPreference extends Preference {

    public AboutPreference(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            initPreference();
    }

    public AboutPreference(Context context, AttributeSet attrs) {
            super(context, attrs);
            initPreference();
    }

    public AboutPreference(Context context) {
            super(context);
            initPreference();
    }

    /**
     * All three constructors end here. The row is not selectable and stores nothing in shared
     * preferences, because it only shows information.
     */
    private void initPreference(){
        this.setLayoutResource(R.layout.aboutpreference);
        this.setSelectable(false);
        this.setPersistent(false);
    }

    @Override
    public void onBindView(View view) {
            super.onBindView(view);
            TextView nameView = (TextView) view.findViewById(R.id.name);
            if(nameView!=null)
                    nameView.setText(this.getContext().getResources().getString(R.string.app_name));

            TextView versionView = (TextView) view.findViewById(R.id.versionnumber);
            if(versionView!=null){
                    // This fallback is shown if the package manager cannot find this package;
                    // otherwise the installed versionName replaces it.
                    String version = "1.2.2";
                    try{
                            PackageInfo info = this.getContext().getPackageManager().getPackageInfo(this.getContext().getPackageName(), 0);
                            version = info.versionName;
                    }catch(PackageManager.NameNotFoundException nnfe){
                            //nop
                    }
                    versionView.setText(version);
            }

            ImageView logo = (ImageView) view.findViewById(R.id.logo);
            if(logo!=null)
                    logo.setOnClickListener( new HomepageClickListener(this));

            TextView website = (TextView) view.findViewById(R.id.website);
            if(website!=null){
                    // LinkMovementMethod is what lets a tap on the anchor built by Html.fromHtml
                    // open the link; without it the text only looks like a link.
                    website.setMovementMethod(LinkMovementMethod.getInstance());
                    website.setText(
                        Html.fromHtml("<a href='http://www.lumenapps.example'>Lumen Apps homepage</a>")
                    );
            }
            
            TextView facebook = (TextView) view.findViewById(R.id.facebook);
            if(facebook!=null){
                    facebook.setMovementMethod(LinkMovementMethod.getInstance());
                    facebook.setText(
                        Html.fromHtml("<a href='http://www.facebook.com/pages/Lumen-Apps/100000000000000'>Lumen Apps on Facebook</a>")
                    );
            }
            
            // The rate button opens the store listing for this package through RateClickListener.
            Button rate = (Button) view.findViewById(R.id.ratebutton);
            if(rate!=null)
            	rate.setOnClickListener( new RateClickListener(this));
    }
}
