package com.sap.jvm.profiling.snapshot.impl.collections;

import java.util.Iterator;

/**
 * Represents a set of entries.
 *
 * Entries cannot be removed from the set.
 */
public class EntryHashSet<T> implements Iterable<EntryHashSet.Entry<T>> {
    /**
     * Average chain length allowed before the table doubles. With 1024 buckets the first resize
     * happens at 1024 * 5.0 = 5120 entries.
     */
    private final double LOAD_FACTOR = 5.0;
    private final int INITIAL_SIZE = 1024;

    private Entry[] buckets;
    private int nrOfEntries;
    private int resizeLimit;
    private int mask;

    /**
     * Represents an entry in a set.
     * @param <T> the type of the key.
     */
    abstract public static class Entry<T> {
        private Entry next;
        public abstract T getKey();
    }

    private static class BucketIterator<T> implements Iterator<Entry<T>> {
        /**
         * Holds the array it was created with. A later resize or clear() replaces the set's array,
         * and this iterator keeps walking the old one.
         */
        private Entry[] buckets;
        // starts before the first bucket, advance() moves it onto the first used one
        private int     index = -1;
        // next entry in the chain of the current bucket, or null to take the bucket head
        private Entry   current;

        public BucketIterator(final Entry[] buckets) {
            this.buckets = buckets;
            advance();
        }

        /**
         * Skips empty buckets. The index may end at buckets.length, which hasNext() reports as the
         * end.
         */
        private void advance() {
            do {
                ++index;
            } while (hasNext() && buckets[index] == null);
        }

        public boolean hasNext() {
            return index < buckets.length;
        }

        public Entry<T> next() {
            final Entry<T> result = current != null ? current : buckets[index];
            current = result.next;
            if (current == null) {
                advance();
            }
            return result;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Constructor.
     */
    public EntryHashSet() {
        clear();
    }

    /**
     * Returns the nr of entries in this set.
     * @return the nr of entries.
     */
    public int size() {
        return nrOfEntries;
    }

    /**
     * Returns the entry with the given key.
     * @param key the key of the entry to be returned.
     * @return the entry.
     */
    public Entry get(final T key) {
        // Masking only works because the bucket count is a power of two: it starts at 1024 and
        // only ever doubles. Negative hash codes still give an index in range.
        int bucket = key.hashCode() & mask;
        Entry entry = buckets[bucket];
        while (entry != null && !entry.getKey().equals(key)) {
            entry = entry.next;
        }
        return entry;
    }

    /**
     * Returns an iterator of all entries in this set.
     * @return the iterator.
     */
    public Iterator<Entry<T>> iterator() {
        return new BucketIterator<T>(buckets);
    }

    /**
     * Returns an array of all entries currently stored in this set.
     * @return the array.
     */
    public Entry[] toArray() {
        final Entry[] result = new Entry[nrOfEntries];
        int index = 0;
        for (int i = 0; i < buckets.length; ++i) {
            Entry entry = buckets[i];
            while (entry != null) {
                result[index] = entry;
                ++index;
                entry = entry.next;
            }
        }
        assert index == nrOfEntries;
        // Copying the entries also empties the set, so a second call returns an empty array.
        clear();
        return result;
    }

    /**
     * Adds an entry to the set.
     * @param entry the entry to be added.
     */
    public void add(final Entry<T> entry) {
        // Keys must be unique and the entry must not already be linked into a chain. Only
        // assertions check this; without them a duplicate is stored silently.
        assert get(entry.getKey()) == null;
        assert entry.next == null;

        int bucket = entry.getKey().hashCode() & mask;
        entry.next = buckets[bucket];
        buckets[bucket] = entry;
        ++nrOfEntries;
        // Buckets and limit both double, so the limit stays at 5 entries per bucket on average.
        // Rehashing relinks the existing entries instead of allocating new ones.
        if (nrOfEntries >= resizeLimit) {
            final Entry[] newBuckets = new Entry[buckets.length * 2];
            mask = newBuckets.length - 1;
            resizeLimit *= 2;
            for (int i = 0; i < buckets.length; ++i) {
                Entry curr = buckets[i];
                while (curr != null) {
                    final Entry next = curr.next;
                    bucket = curr.getKey().hashCode() & mask;
                    curr.next = newBuckets[bucket];
                    newBuckets[bucket] = curr;
                    curr = next;
                }
            }
            buckets = newBuckets;
        }
    }

    /**
     * Clears the set.
     */
    public void clear() {
        buckets = new Entry[INITIAL_SIZE];
        mask = INITIAL_SIZE - 1;
        resizeLimit = (int) (INITIAL_SIZE * LOAD_FACTOR);
        nrOfEntries = 0;
    }
}
