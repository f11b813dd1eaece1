package com.melritro.livewallpaper.fireflies.free;

/**
 * Written by each FireflyThread constructor, so the most recently built thread's scale applies.
 */
public final class DensityScale {

	/** Scale of the display relative to the reference size. */
	public static float density = 1.0f;
}
