/*
 * Maps object references, compared with ==, to int values using parallel key and value arrays with
 * linear probing from hashCode() & mask. add must only be given absent keys, since it never
 * overwrites, and get expects the key to be present.
 */
package com.sap.jvm.profiling.util;

public class ObjectIdToIntHashSet {
	private static final int INITIAL_SIZE = 128;
	private Object[] keys;
	private int[] values;
	private int nrOfEntries;
	private int mask;
	private int resizeLimit;
	private final double maxLoadFactor;

	public ObjectIdToIntHashSet() {
		this(0.75);
	}

	public ObjectIdToIntHashSet(double maxLoadFactor) {
		assert maxLoadFactor > 0.0;
		assert maxLoadFactor < 1.0;

		keys = new Object[INITIAL_SIZE];
		values = new int[INITIAL_SIZE];
		this.maxLoadFactor = maxLoadFactor;
	}

	public int size() {
		return nrOfEntries;
	}

	public boolean contains(Object obj) {
		int bucket = obj.hashCode() & mask;
		Object curr = keys[bucket];
		while (curr != null && curr != obj) {
			bucket = (bucket + 1) & mask;
			curr = keys[bucket];
		}
		return curr != null;
	}

	public int get(Object obj) {
		assert contains(obj);

		int bucket = obj.hashCode() & mask;
		Object curr = keys[bucket];
		while (curr != obj) {
			bucket = (bucket + 1) & mask;
			curr = keys[bucket];
		}
		return values[bucket];
	}

	public void add(Object obj, int value) {
		assert !contains(obj);
		// resizeLimit starts at zero, so the first add always doubles the table to 256 slots, with
		// a limit of 192 at the default 0.75 load.
		if (nrOfEntries >= resizeLimit) {
			Object[] oldObjects = keys;
			int[] oldIntegers = values;

			keys = new Object[oldObjects.length * 2];
			values = new int[oldObjects.length * 2];
			mask = values.length - 1;
			nrOfEntries = 0;
			resizeLimit = (int) (values.length * maxLoadFactor);
			for (int i = 0; i < oldObjects.length; i++) {
				if (oldObjects[i] != null) {
					add(oldObjects[i], oldIntegers[i]);
				}
			}
		}

		assert !contains(obj);

		int bucket = obj.hashCode() & mask;
		Object curr = keys[bucket];
		// Because the load factor is below 1, the resize above keeps at least one slot empty, so
		// this probe terminates.
		while (curr != null) {
			bucket = (bucket + 1) & mask;
			curr = keys[bucket];
		}
		keys[bucket] = obj;
		values[bucket] = value;
		nrOfEntries++;

		assert contains(obj);
	}
}
