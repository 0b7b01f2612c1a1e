/*
 * A value type holding two ints. equals, hashCode and compareTo all use both fields, so pairs that
 * compare as 0 are also equal and hash alike.
 */
package com.sap.jvm.util.pair;

/**
 * An immutable pair of ints, with value equality, ordered by the first value, then the second.
 */
public final class IntPair implements Comparable<IntPair> {

    private final int first;
    private final int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }

    @Override
    public int compareTo(IntPair other) {
        // Integer.compare avoids the overflow a subtraction could hit, for example when MIN_VALUE
        // is compared with 1.
        int result = Integer.compare(first, other.first);
        return result != 0 ? result : Integer.compare(second, other.second);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof IntPair)) {
            return false;
        }
        IntPair other = (IntPair) obj;
        return first == other.first && second == other.second;
    }

    @Override
    public int hashCode() {
        // For example, (1, 2) hashes to 31 * 1 + 2 = 33, and so does (0, 33). An int overflow here
        // simply wraps.
        return 31 * first + second;
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
