// Stand-in for the GL wallpaper library's service base class, which no registry serves.
package net.rbgrn.opengl;

import android.service.wallpaper.WallpaperService;

public abstract class GLWallpaperService extends WallpaperService {
}
