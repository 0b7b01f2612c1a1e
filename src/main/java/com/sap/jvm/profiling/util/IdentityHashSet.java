/*
 * Stores object references in an open-addressing table whose length is always a power of two, so
 * hashCode() & mask picks the start bucket and collisions probe forward linearly, wrapping round
 * to bucket 0. Membership is decided by reference equality (==), not equals(). add grows the table
 * once the entry count reaches three quarters of its length, which keeps empty slots for contains
 * to stop at.
 */
package com.sap.jvm.profiling.util;

public final class IdentityHashSet {
	private static final double MAX_LOAD = 0.75;

	private Object[] buckets;

	private int mask;
	private int nrOfEntries;
	private int maxNrOfEntries;

	public IdentityHashSet() {
		buckets = new Object[64];
		mask = 63;
		maxNrOfEntries = (int) ((mask + 1) * MAX_LOAD);
	}

	public IdentityHashSet(int nrOfBuckets) {
		assert nrOfBuckets > 0;

		// Rounds up to a power of two of at least 2, e.g. 100 becomes 128 buckets with a limit of
		// 96 entries.
		int pow2 = 2;
		while (pow2 < nrOfBuckets) {
			pow2 *= 2;
		}

		buckets = new Object[pow2];
		mask = pow2 - 1;
		maxNrOfEntries = (int) ((mask + 1) * MAX_LOAD);
	}

	public void clear() {
		for (int i = 0; i < buckets.length; i++) {
			buckets[i] = null;
		}
		nrOfEntries = 0;
	}

	public int size() {
		return nrOfEntries;
	}

	public boolean isEmpty() {
		return nrOfEntries == 0;
	}

	public <T> T[] copyToArray(T[] array) {
		int off = 0;
		for (Object o : buckets) {
			if (o != null) {
				@SuppressWarnings("unchecked")
				T t = (T) o;

				array[off] = t;
				off++;

			}
		}
		return array;
	}

	public boolean add(Object entry) {
		assert entry != null;

		int bucket = entry.hashCode() & mask;
		for (int i = bucket; i <= mask; i++) {
			if (buckets[i] == null) {
				nrOfEntries++;
				buckets[i] = entry;
				adjustSizeIfNeeded();
				return true;
			} else if (buckets[i] == entry) {
				return false;
			}
		}
		for (int i = 0; i < bucket; i++) {
			if (buckets[i] == null) {
				nrOfEntries++;
				buckets[i] = entry;
				adjustSizeIfNeeded();
				return true;
			} else if (buckets[i] == entry) {
				return false;
			}
		}
		assert false;
		return false;
	}

	public boolean contains(Object entry) {
		assert entry != null;

		int bucket = entry.hashCode() & mask;
		for (int i = bucket; i <= mask; i++) {
			if (buckets[i] == null) {
				return false;
			} else if (buckets[i] == entry) {
				return true;
			}
		}
		for (int i = 0; i < bucket; i++) {
			if (buckets[i] == null) {
				return false;
			} else if (buckets[i] == entry) {
				return true;
			}
		}
		assert false;
		return false;
	}

	private void adjustSizeIfNeeded() {
		if (nrOfEntries == maxNrOfEntries) {
			maxNrOfEntries *= 2;
			mask = mask * 2 + 1;
			Object[] oldBuckets = buckets;
			buckets = new Object[oldBuckets.length * 2];
			// Reinserting through add rebuilds the count; the old count equals half the new limit,
			// so these nested add calls never trigger another resize.
			nrOfEntries = 0;

			for (int i = 0; i < oldBuckets.length; i++) {
				if (oldBuckets[i] != null) {
					add(oldBuckets[i]);
				}
			}
		}
	}
}
