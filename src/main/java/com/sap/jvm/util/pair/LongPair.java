/*
 * A value type holding two longs, with equality and hashing over both fields. Unlike IntPair it
 * does not implement Comparable, so it cannot be sorted directly.
 */
package com.sap.jvm.util.pair;

/**
 * An immutable pair of longs, with value equality.
 */
public final class LongPair {

    private final long first;
    private final long second;

    public LongPair(long first, long second) {
        this.first = first;
        this.second = second;
    }

    public long getFirst() {
        return first;
    }

    public long getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof LongPair)) {
            return false;
        }
        LongPair other = (LongPair) obj;
        return first == other.first && second == other.second;
    }

    @Override
    public int hashCode() {
        // Long.hashCode folds each 64-bit value into 32 bits by XORing its high and low halves,
        // and the two results are then combined with the multiplier 31. For example, (1, 2) hashes
        // to 33.
        return Long.hashCode(first) * 31 + Long.hashCode(second);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
