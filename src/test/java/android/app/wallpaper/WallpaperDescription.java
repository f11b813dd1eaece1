// Robolectric 4.18.1's WallpaperManager shadow names this class, which android-all 15 lacks;
// this empty one lets WallpaperManager load under test.
package android.app.wallpaper;

import android.os.Parcel;
import android.os.Parcelable;

public final class WallpaperDescription implements Parcelable {
    @Override
    public int describeContents() {
        // Zero, because this object puts no file descriptors into a parcel.
        return 0;
    }

    /**
     * Writes nothing, so the object adds no bytes to a parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
