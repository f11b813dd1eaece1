package com.melritro.livewallpaper.fireflies.free;

public final class StyleableAttrs {
    /**
     * Order matters, because attributes obtained with this array are read back by position.
     */
    public static final int[] attrIds = {
        R.attr.frameRate,
        R.attr.glowSpeed,
        R.attr.snap,
        R.attr.initialMultiplier,
        R.attr.lightShift,
        R.attr.autoScrolling,
        R.attr.windLevel
        };
}
