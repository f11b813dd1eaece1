/*
 * Live wallpaper service whose engine is a FireflyEngine created with this service.
 */
package com.melritro.livewallpaper.fireflies.free;

import android.service.wallpaper.WallpaperService;

import net.rbgrn.opengl.GLWallpaperService;

public class Firefly extends GLWallpaperService {

    @Override
    public WallpaperService.Engine onCreateEngine() { 
        return new FireflyEngine(this);
    }
}
