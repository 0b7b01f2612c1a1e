package com.sap.jvm.profiling.snapshot.impl.collections;

import java.util.Iterator;

/**
 * Simple implementation for a data structure for storing entries in a hash set
 *
 * @param <T> the type of the the keys
 */
public class EntryHashSet<T> implements Iterable<EntryHashSet.Entry<T>> {
	/**
	 * Average number of entries per bucket before the table doubles. With 1024 buckets the first
	 * resize happens at 5120 entries.
	 */
	private final double						LOAD_FACTOR	= 5.0;
	private final int							INITIAL_SIZE	= 1024;

	private Entry<T>[]							buckets;
	private int									nrOfEntries;

	private int									resizeLimit;
	/**
	 * Equals buckets.length - 1. Masking works as a modulo only because the bucket count stays a
	 * power of two: it starts at 1024 and only ever doubles.
	 */
	private int									mask;

	public EntryHashSet() {
		clear();
	}

	/**
	 * The number of entries in this hash set
	 */
	public int size() {
		return nrOfEntries;
	}

	/**
	 * Get the entry with the specified key
	 *
	 * @param key the key
	 * @return and entry or null if not exists
	 */
	public Entry<T> get(final T key) {
		// The key must not be null. A negative hashCode is fine because the mask keeps the index
		// in 0..mask.
		int bucket = key.hashCode() & mask;
		Entry<T> entry = buckets[bucket];

		while (entry != null && !entry.getKey().equals(key)) {
			entry = entry.next;
		}
		return entry;
	}

	/**
	 * The iterator keeps the bucket array that exists now. A later resize or clear installs a new
	 * array, which the iterator does not see.
	 */
	public Iterator<Entry<T>> iterator() {
		return new BucketIterator<T>(buckets);
	}

	/**
	 * Copies the entries into an array. After calling this methods, the set is empty
	 * See {@link #clear()}
	 *
	 * @return an array containing all entries of this set
	 */
	@SuppressWarnings("unchecked")
	public Entry<T>[] toArray() {
		// The returned entries still hold their chain links. add asserts that next is null.
		Entry<T>[] result = new Entry[nrOfEntries];
		int index = 0;

		for (int i = 0; i < buckets.length; i++) {
			Entry<T> entry = buckets[i];

			while (entry != null) {
				result[index] = entry;
				index++;
				entry = entry.next;
			}
		}

		assert index == nrOfEntries;
		clear();
		return result;
	}

	/**
	 * Add the specified entry to the hash set.
	 *
	 * @param entry a not already added entry with a key where {@link #get(Object)} would not return something
	 */
	public void add(final Entry<T> entry) {
		assert get(entry.getKey()) == null;
		assert entry.next == null;

		int bucket = entry.getKey().hashCode() & mask;
		// New entries are put at the head of the chain, so a bucket lists entries newest first.
		entry.next = buckets[bucket];
		buckets[bucket] = entry;
		nrOfEntries++;

		// resizeLimit stays at buckets.length * 5. For example, 2048 buckets resize again at 10240
		// entries.
		if (nrOfEntries >= resizeLimit) {
			Entry<T>[] newBuckets = new Entry[buckets.length * 2];
			mask = newBuckets.length - 1;
			resizeLimit *= 2;

			for (int i = 0; i < buckets.length; i++) {
				Entry<T> curr = buckets[i];
				while (curr != null) {
					// Save the successor first, because relinking overwrites curr.next.
					Entry<T> next = curr.next;
					// put into new bucket
					bucket = curr.getKey().hashCode() & mask;
					curr.next = newBuckets[bucket];
					newBuckets[bucket] = curr;
					// move to next in bucket
					curr = next;
				}
			}

			buckets = newBuckets;
		}
	}

	/**
	 * Clear the hash set
	 */
	public void clear() {
		// A fresh array is allocated instead of nulling the old one, so earlier iterators and
		// chains are left as they were.
		buckets = new EntryHashSet.Entry[INITIAL_SIZE];
		mask = INITIAL_SIZE - 1;
		resizeLimit = (int) (INITIAL_SIZE * LOAD_FACTOR);
		nrOfEntries = 0;
	}

	/**
	 * An entry in a hash set. Derive to implement this
	 *
	 * @param <T> the type of the key
	 */
	public static abstract class Entry<T> {
		/**
		 * the next entry in the bucket
		 */
		private Entry<T>	next;

		/**
		 * Gets the key of this entry
		 *
		 * @return the key
		 */
		public abstract T getKey();
	}

	/**
	 * index starts at -1 so that the first advance() lands on bucket 0. Iteration is over once
	 * index reaches buckets.length.
	 */
	private static class BucketIterator<T> implements Iterator<Entry<T>> {
		private Entry<T>[]	buckets;
		private int				index = -1;
		private Entry<T>	current;

		public BucketIterator(final Entry<T>[] buckets) {
			this.buckets = buckets;
			advance();
		}

		private void advance() {
			// continue within the chain of the current bucket first
			if (current != null && current.next != null) {
				current = current.next;
				return;
			}
			// Skip empty buckets. current becomes null when the array is exhausted.
			do {
				index++;
			} while (hasNext() && buckets[index] == null);
			current = hasNext() ? buckets[index] : null;
		}

		public boolean hasNext() {
			return index < buckets.length;
		}

		public Entry<T> next() {
			Entry<T> result = current;
			advance();
			return result;
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
}
