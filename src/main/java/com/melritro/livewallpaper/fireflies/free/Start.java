/*
 * Launcher activity that opens the system live wallpaper chooser, shows a hint toast naming the
 * app, and finishes when the chooser returns.
 */
package com.melritro.livewallpaper.fireflies.free;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

public class Start extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Toast t = Toast.makeText(this,
                "Choose \""+this.getResources().getString(R.string.app_name)+"\" to start the Live Wallpaper!", Toast.LENGTH_LONG);

            Intent intent = new Intent();
            intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);

            try{
                    this.startActivityForResult(intent, 1);
                    // The hint is shown only after the launch succeeds. If no chooser exists, the
                    // toast is cancelled without being shown and an error toast appears instead.
                    t.show();
            }catch(ActivityNotFoundException anfe){
                    t.cancel();
                    Toast t2 = Toast.makeText(this,
                        "Could not launch Live Wallpaper Chooser - your device does not support live wallpapers?", Toast.LENGTH_LONG);
                    t2.show();
            }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Finishes for any request and result code, so the activity closes as soon as the
            // chooser returns.
            finish();
    }
}
