/*
 * Helpers for int values that hold a number directly or, when negative, index a side long array,
 * with merging of two long arrays and pointer fix-up.
 */
package com.sap.jvm.profiling.impl.memory.snapshot.classstatistic.internal;

public final class LongArrayUtils {

    public static long getValue(int rawValue, long[] longArray) {
        if (rawValue < 0) {
            // Raw -1 maps to index 0, -3 to index 2.
            return longArray[-rawValue - 1];
        }
        return rawValue;
    }

    public static boolean isLower(int rawValue1, int rawValue2, long[] longArray) {
        // A long-backed value never ranks lower than a direct one.
        if (rawValue1 < 0) {
            if (rawValue2 < 0) {
                return longArray[-rawValue1 - 1] < longArray[-rawValue2 - 1];
            }
            return false;
        }
        if (rawValue2 < 0) {
            return true;
        }
        return rawValue1 < rawValue2;
    }

    public static long[] combine(long[] longArray1, long[] longArray2) {
        int len = longArray1.length + longArray2.length;
        long[] result = new long[len];
        System.arraycopy(longArray1, 0, result, 0, longArray1.length);
        System.arraycopy(longArray2, 0, result, longArray1.length, longArray2.length);
        return result;
    }

    public static void adjust(int[][] intArray, int prependedLongArrayLength) {
        for (int i = 0; i < intArray.length; i++) {
            int[] tmp = intArray[i];
            for (int j = 0; j < tmp.length; j++) {
                if (tmp[j] < 0) {
                    // After prepending L longs, old index k becomes k+L, i.e. raw minus L; e.g. -1
                    // with L 3 becomes -4.
                    tmp[j] -= prependedLongArrayLength;
                }
            }
        }
    }
    
}
