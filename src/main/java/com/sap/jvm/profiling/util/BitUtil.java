package com.sap.jvm.profiling.util;

public final class BitUtil {

    /**
     * Does <code>value</code>'s binary form consume more than
     * <code>maxBits</code> bits?
     *
     * @param value the value to check.
     * @param maxBits the number of bits to check.
     *
     * @return <code>true</code> if <code>value</code>'s binary form consumes
     * more than <code>maxBits</code>, <code>false</code> if not.
     */
    public static boolean usesMoreBits(final int value, final int maxBits)
    {
        // True if any bit at or above maxBits is set. For example, 255 with 8 gives false and 256
        // with 8 gives true. A negative value with maxBits below 32 always gives true.
        return (value & ((1 << maxBits) - 1)) != value;
    }

    /**
     * Does <code>value</code>'s binary form consume more than
     * <code>maxBits</code> bits?
     *
     * @param value the value to check.
     * @param maxBits the number of bits to check.
     *
     * @return <code>true</code> if <code>value</code>'s binary form consumes
     * more than <code>maxBits</code>, <code>false</code> if not.
     */
    public static boolean usesMoreBits(final long value, final int maxBits)
    {
        return (value & ((1L << maxBits) - 1)) != value;
    }
}
