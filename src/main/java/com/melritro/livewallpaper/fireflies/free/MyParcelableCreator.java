/*
 * Rebuilds MyParcelable objects from a Parcel and allocates MyParcelable arrays, as Android's
 * Parcelable.Creator requires.
 */
package com.melritro.livewallpaper.fireflies.free;

import android.os.Parcel;
import android.os.Parcelable;

final class MyParcelableCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel source) {
        return new MyParcelable(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new MyParcelable[size];
    }

}
