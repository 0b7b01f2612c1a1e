package com.sap.jvm.profiling.util;

/**
 * Wrapper for an int array, but the array is interpreted as bitfield.
 *
 * Plus, it has method to reuse the array and tests if given int bit is set and can be set.
 */
public final class SmallIntHashSet {
	private int[] data;
	private int size;

	public SmallIntHashSet() {
		data = new int[20];
		size = 0;
	}

	/**
	 * maxIndex is an exclusive bound.
	 */
	public void clearAndReserve(int maxIndex) {
		// Rounds up to whole 32-bit words, so maxIndex 33 needs 2.
		int chunks = (maxIndex + 0x1F) / 0x20;

		if (chunks > data.length) {
			data = new int[chunks];
		} else {
			// Only the words in use are cleared. Later words are ignored because contains()
			// rejects index >= size.
			for (int i = 0; i < chunks; i++) {
				data[i] = 0;
			}
		}

		size = maxIndex;
	}

	public boolean contains(int index) {
		assert index >= 0;

		if (index >= size) {
			return false;
		}
		return (data[index / 32] & (1 << (index & 0x1F))) != 0;
	}

	public void add(int index) {
		assert index >= 0;
		assert index < size;

		data[index / 32] |= (1 << (index & 0x1F));
	}
}
