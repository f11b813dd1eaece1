/*
 * Holds seven custom attribute ids, maxValue through unit; their positions here are the indices
 * into attribute arrays obtained with it.
 */
package com.melritro.livewallpaper.fireflies.free;

public final class StyleableAttrs {
    public static final int[] attrIds = {
        R.attr.maxValue,
        R.attr.minValue,
        R.attr.upperLabel,
        R.attr.lowerLabel,
        R.attr.step,
        R.attr.multiplier,
        R.attr.unit
        };
}
