/*
 * Growable list of primitive ints backed by an array whose capacity starts at 32 and at least
 * doubles when exceeded, with stack-style push/pop, min/max scans and an in-place
 * sort-and-deduplicate that must run before contains, which binary-searches the live prefix.
 */
package com.sap.jvm.profiling.util;

import java.util.Arrays;

public final class IntArrayList {
	private int[] data;
	private int len;

	public IntArrayList() {
		data = new int[32];
	}

	public int get(int index) {
		assert index < len;
		return data[index];
	}

	public void set(int index, int value) {
		assert index < len;
		data[index] = value;
	}

	/**
	 * Growing the size exposes slots past the old length unchanged: zero in fresh storage, earlier
	 * values otherwise.
	 */
	public void setSize(int size) {
		assert size >= 0;
		ensureCapacity(size);
		len = size;
	}

	public void push(int value) {
		ensureCapacity(len + 1);
		data[len] = value;
		len++;
	}

	public void push(IntArrayList toAdd) {
		ensureCapacity(len + toAdd.len);
		System.arraycopy(toAdd.data, 0, data, len, toAdd.len);
		len += toAdd.len;
	}

	private void ensureCapacity(int size) {
		if (size > data.length) {
			// Doubling keeps repeated push amortized constant; a bulk push larger than double the
			// capacity jumps straight to the needed size.
			int newSize = Math.max(data.length * 2, size);

			int[] newData = new int[newSize];
			System.arraycopy(data, 0, newData, 0, len);
			data = newData;
		}
	}

	public void pop() {
		assert len > 0;
		len--;
	}

	public int getLast() {
		assert len > 0;
		return data[len - 1];
	}

	public int size() {
		return len;
	}

	public boolean isEmpty() {
		return len == 0;
	}

	public void clear() {
		len = 0;
	}

	public int getMaxValue() {
		assert len > 0;

		int max = data[0];
		for (int i = 1; i < len; i++) {
			max = Math.max(max, data[i]);
		}
		return max;
	}

	public int getMinValue() {
		assert len > 0;

		int min = data[0];
		for (int i = 1; i < len; i++) {
			min = Math.min(min, data[i]);
		}
		return min;
	}

	public void sortAscendingAndUnique() {
		if (len <= 1) {
			return;
		}

		if (!isAscending()) {
			Arrays.sort(data, 0, len);
		}

		// Compacts the sorted prefix by keeping each value that differs from the one before it,
		// e.g. [3,1,3,2] sorts to [1,2,3,3] and becomes [1,2,3] with length 3.
		int last = data[0];
		int newLen = 1;
		for (int i = 1; i < len; i++) {
			if (last != data[i]) {
				last = data[i];
				data[newLen] = last;
				newLen++;
			}
		}
		len = newLen;
	}

	public boolean isAscending() {
		if (len <= 1) {
			return true;
		}

		int last = data[0];
		for (int i = 1; i < len; i++) {
			if (last > data[i]) {
				return false;
			}
			last = data[i];
		}
		return true;
	}

	public boolean contains(int index) {
		assert isAscending();
		return Arrays.binarySearch(data, 0, len, index) >= 0;
	}

	public void copyTo(IntArrayList other) {
		other.ensureCapacity(len);
		other.len = len;
		System.arraycopy(data, 0, other.data, 0, len);
	}
}
