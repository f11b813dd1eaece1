package com.melritro.livewallpaper.fireflies.free;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * MarketLinkListener.java
 * <p/>
 * Implements an on-click listener for the upgrade link.
 */
final class MarketLinkListener implements View.OnClickListener {
    // Give this listener a reference to the parent preferences object.
    final GetFullPreference preference;

    MarketLinkListener(GetFullPreference preferenceHandle) {
        this.preference = preferenceHandle;
    }

    // Method to launch the market Intent when the view is clicked.
    @Override
    public final void onClick(View arg0) {
        // The market: scheme opens a store listing. If no installed app handles it, startActivity
        // throws ActivityNotFoundException.
        final Uri uri = Uri.parse("market://details?id=com.melritro"
                + ".livewallpaper.fireflies");
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The preference's context is used because this listener has no context of its own.
        preference.getContext().startActivity(intent);
    }
}
