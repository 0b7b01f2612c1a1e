/*
 * Packs a non-negative long counter into an int handle: values that fit stay as the int itself,
 * while larger ones live in a growing side array and the handle becomes -(index+1).
 */
package com.sap.jvm.profiling.util;

public class LongToIntConverter {
	private long[] array;
	private int nextIndex;

	public LongToIntConverter() {
		array = new long[10];
	}

	public long getValue(int rawValue) {
		if (rawValue >= 0) {
			return rawValue;
		} else {
			return array[-rawValue - 1];
		}
	}

	public int add(int rawValue, long toAdd) {
		assert toAdd >= 0;

		int result;
		if ((toAdd >>> 31) != 0) {
			if (rawValue < 0) {
				array[-rawValue - 1] += toAdd;
				result = rawValue;
			} else {
				int index = getNextIndex();
				array[index] = rawValue + toAdd;
				result = -index - 1;
			}
		} else {
			if (rawValue < 0) {
				array[-rawValue - 1] += toAdd;
				result = rawValue;
			} else {
				// Int overflow turns the sum negative, e.g. 2147483000 + 1000, so the exact long
				// is spilled to a new slot.
				result = rawValue + (int) toAdd;
				if (result < 0) {
					int index = getNextIndex();
					array[index] = rawValue + toAdd;
					result = -index - 1;
				}
			}
		}
		return result;
	}

	private int getNextIndex() {
		if (nextIndex >= array.length) {
			long[] newArray = new long[array.length * 2];
			System.arraycopy(array, 0, newArray, 0, array.length);
			array = newArray;
		}
		return nextIndex++;
	}
}
