/*
 * Keeps a separately chained hash table in shared memory that maps names to RawHashEntry blocks.
 * It stores a count, a growth threshold and the address of a RawAddressArray of bucket heads.
 * Entries are linked through their own next field, so put and remove only rewire pointers, and
 * destroy frees the bucket array but never the entries. put grows the table first through
 * checkResize, which doubles both the bucket count and the threshold, and bucket maps any hash,
 * negative ones included, into range.
 */
package com.sap.jvm.impl.session.raw;

import com.sap.jvm.impl.session.Configuration;
import com.sap.jvm.session.OutOfSharedMemoryException;

import jdk.internal.misc.Unsafe;
import jdk.internal.reflect.CallerSensitive;
import jdk.internal.reflect.Reflection;

public class RawHashMap {
    private static final RawHashEntry rawHashEntryKlass = RawHashEntry.klass();
    private static final RawAddressArray rawAddressArrayKlass = RawAddressArray.klass();
    private static final Raw rawKlass = Raw.klass();

    private static final Unsafe unsafe = rawKlass.getUnsafe();

    private static final int Size_OFFSET = 0;
    private static final int MaxSize_OFFSET = 4;
    private static final int Values_OFFSET = Raw.align(8);
    private static final int LAST_OFFSET = Raw.align(Values_OFFSET + Raw.SIZEOF_ADDRESS);

    /**
     * Expected entries per bucket: init divides the initial capacity by this to size the bucket
     * array.
     */
    private static final int DEFAULT_LOAD_FACTOR = 4;
    private static final int LOAD_FACTOR = Configuration.getHashLoadFactor(DEFAULT_LOAD_FACTOR);

    private static final RawHashMap rawHashMapKlass = new RawHashMap();

    @CallerSensitive
    public static RawHashMap klass() throws SecurityException {
        Class<?> cc = Reflection.getCallerClass();
        if (cc.getClassLoader() == null || cc.getClassLoader() == Raw.platformClassLoader) {
            return rawHashMapKlass;
        } else {
            throw new SecurityException("illegal call to raw class");
        }
    }

    private RawHashMap() {
    }

    public long create(int initialCapacity) throws OutOfSharedMemoryException {
        long addr = rawKlass.allocateSharedMemory(memSize());
        // initialize all fields to null / 0
        unsafe.setMemory(addr, memSize(), (byte) 0);
        try {
            init(addr, initialCapacity);
        } catch (OutOfSharedMemoryException e) {
            destroy(addr);
            throw e;
        }
        return addr;
    }

    void init(long addr, int initialCapacity) throws OutOfSharedMemoryException {
        setSize(addr, 0);
        setMaxSize(addr, Math.max(initialCapacity, 1));
        // With the default load factor 4, an initial capacity of 10 gives 2 buckets and a
        // threshold of 10; a capacity below 4, even zero or negative, still gets 1 bucket and a
        // threshold of at least 1.
        int numBuckets = initialCapacity / LOAD_FACTOR;
        if (numBuckets <= 0)
            numBuckets = 1;
        setValues(addr, rawAddressArrayKlass.create(numBuckets));
    }

    void destroyContent(long addr) {
        if (addr == 0L)
            return;

        rawAddressArrayKlass.destroy(getValues(addr));
    }

    public void destroy(long addr) {
        if (addr == 0L)
            return;

        destroyContent(addr);
        rawKlass.freeSharedMemory(addr);
    }

    int memSize() {
        return Raw.align(LAST_OFFSET);
    }

    public int getSize(long addr) {
        return unsafe.getInt(addr + Size_OFFSET);
    }

    private void setSize(long addr, int value) {
        unsafe.putInt(addr + Size_OFFSET, value);
    }

    private int getMaxSize(long addr) {
        return unsafe.getInt(addr + MaxSize_OFFSET);
    }

    private void setMaxSize(long addr, int value) {
        unsafe.putInt(addr + MaxSize_OFFSET, value);
    }

    private long getValues(long addr) {
        return unsafe.getAddress(addr + Values_OFFSET);
    }

    private void setValues(long addr, long value) {
        unsafe.putAddress(addr + Values_OFFSET, value);
    }

    public void put(long addr, long rawHashEntry) throws OutOfSharedMemoryException {
        // Growing before the insert means the new entry is bucketed with the final bucket count.
        // The entry is pushed onto the head of its chain with no search for the same name, so a
        // duplicate sits beside the older entry and get returns the newer one.
        checkResize(addr);
        long rawValues = getValues(addr);
        int numBuckets = rawAddressArrayKlass.length(rawValues);
        int bucket = bucket(rawHashEntryKlass.hashCode(rawHashEntry), numBuckets);
        rawHashEntryKlass.setNext(rawHashEntry, rawAddressArrayKlass.get(rawValues, bucket));
        rawAddressArrayKlass.set(rawValues, bucket, rawHashEntry);
        setSize(addr, getSize(addr) + 1);
    }

    public long get(long addr, String name) {
        long rawValues = getValues(addr);
        int numBuckets = rawAddressArrayKlass.length(rawValues);
        int bucket = bucket(name.hashCode(), numBuckets);
        long candidate = rawAddressArrayKlass.get(rawValues, bucket);
        // Walks the chain comparing names; returns 0 when the bucket is empty or no entry matches.
        while (candidate != 0L && !rawHashEntryKlass.equals(candidate, name))
            candidate = rawHashEntryKlass.getNext(candidate);
        return candidate;
    }

    public boolean remove(long addr, long rawHashEntry) {
        long rawValues = getValues(addr);
        int numBuckets = rawAddressArrayKlass.length(rawValues);
        int bucket = bucket(rawHashEntryKlass.hashCode(rawHashEntry), numBuckets);
        // candidateAddr always points at the slot holding the current candidate: first the bucket
        // head, then the previous entry's next field. A match is therefore unlinked by one write,
        // wherever it sits.
        long candidateAddr = rawAddressArrayKlass.getAddr(rawValues, bucket);
        long candidate;
        // Matches by entry address, not by name, so only that exact block is unlinked, and it is
        // not freed.
        while ((candidate = unsafe.getAddress(candidateAddr)) != 0
               && candidate != rawHashEntry)
            candidateAddr = rawHashEntryKlass.getNextAddr(candidate);
        if (candidate != 0L) {
            unsafe.putAddress(candidateAddr, rawHashEntryKlass.getNext(candidate));
            setSize(addr, getSize(addr) - 1);
            return true;
        } else {
            return false;
        }
    }

    public int[] getAllHandles(long addr) {
        long rawValues = getValues(addr);
        int numBuckets = rawAddressArrayKlass.length(rawValues);
        // Sized from the stored count and filled bucket by bucket, so handles come out in bucket
        // order, not insertion order.
        int[] handles = new int[getSize(addr)];
        for (int bucket = 0, i = 0; bucket < numBuckets; bucket++)
            for (long hashEntry = rawAddressArrayKlass.get(rawValues, bucket); hashEntry != 0L; hashEntry = rawHashEntryKlass.getNext(hashEntry))
                handles[i++] = rawHashEntryKlass.getHandle(hashEntry);
        return handles;
    }

    private void checkResize(long addr) throws OutOfSharedMemoryException {
        // Grows only when one more entry would pass the threshold; with threshold 10 and 2
        // buckets, the 11th put makes 4 buckets and threshold 20.
        if (getSize(addr) + 1 <= getMaxSize(addr))
            return;

        long rawValues = getValues(addr);
        int numBuckets = rawAddressArrayKlass.length(rawValues);

        int newNumBuckets = numBuckets * 2;
        // The new bucket array is allocated before anything changes, so if allocation fails the
        // map is left as it was.
        long newValues = rawAddressArrayKlass.create(newNumBuckets);

        for (int bucket = 0; bucket < numBuckets; bucket++) {
            long hashEntry = rawAddressArrayKlass.get(rawValues, bucket);
            while (hashEntry != 0L) {
                long nextHashEntry = rawHashEntryKlass.getNext(hashEntry);
                int newBucket = bucket(rawHashEntryKlass.hashCode(hashEntry), newNumBuckets);

                // Each entry moves to the head of its new bucket, reusing the same block, which
                // reverses relative order within a chain.
                rawHashEntryKlass.setNext(hashEntry, rawAddressArrayKlass.get(newValues, newBucket));
                rawAddressArrayKlass.set(newValues, newBucket, hashEntry);

                hashEntry = nextHashEntry;
            }
        }

        setValues(addr, newValues);
        setMaxSize(addr, getMaxSize(addr) * 2);

        rawAddressArrayKlass.destroy(rawValues);
    }

    private static int bucket(int hashCode, int numBuckets) {
        // Java's % keeps the sign of the hash, so a negative remainder is shifted into range: hash
        // -7 with 4 buckets gives -3, then 1.
        int h = hashCode % numBuckets;
        if (h < 0)
            h += numBuckets;
        return h;
    }

}
