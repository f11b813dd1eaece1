/*
 * Declares an empty final class with no fields or methods.
 */
package com.melritro.livewallpaper.fireflies.free;

public final class NoOpHolder {

}
