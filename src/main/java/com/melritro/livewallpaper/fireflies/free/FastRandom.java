package com.melritro.livewallpaper.fireflies.free;

/**
 * FastRandom, a simple xorshift pseudo-random number generator with less overhead than java.util.Random.
 *
 * Note: This implementation is not synchronized as to improve performance.
 */

//---------------------------------------------------------------------
public final class FastRandom
{
	// ====================================================================================
	// Variables
	// ====================================================================================

	private static volatile long state = mix(System.nanoTime() | 0xCAFEBABE);
	private static final double doubleScale = 1 / Math.pow(2, 63);
	private static final float floatScale = (float) (1 / Math.pow(2, 63));

	// ====================================================================================
	// Methods
	// ====================================================================================

	/**
	 * Shuffles the state, creating a new random number.
	 * @param number The state we mix.
	 * @return A randomized 64 bit signed integer.
	 */
	private static long mix(long number)
	{
		// Xorshift with shifts of 21, 35 and 4. Every step is invertible, so a nonzero state never
		// becomes zero, and the seed is ORed with a nonzero constant.
		number = number ^ (number << 0x15);
		number = number ^ (number >>> 0x23);
		number = number ^ (number << 0x04);
		return number;
	} /* end mix */

	/**
	 * Returns a 32 bit signed integer.
	 * @param max Maximum (exclusive) signed integer value.
	 * @return The randomized integer between 0 <= x < max.
	 */
	 public static final int nextInt(int max)
	{
		// max = 0 is accepted and always yields 0.
		if (max < 0) {
			throw new IllegalArgumentException();
		} /* end if */

		// Reading and writing state is not atomic, so concurrent callers may get the same value.
		final long current = state;
		state = mix(current);
		// The top 32 bits, taken unsigned, times max, keeping the high 32 bits, give 0..max-1. For
		// example, 0x80000000 with max 10 gives 5.
		return (int) ((current >>> 0x20) * max >> 0x20);
	} /* end nextInt */
} /* end FastRandom */
