/*
 * Tests whether a value has any set bit at or above position bits; for example, 5 with 2 bits is
 * true, and any negative value is true.
 */
package com.sap.jvm.profiling.util;

public final class BitUtil {

	public static boolean usesMoreBits(int value, int bits) {
		int mask = (1 << bits) - 1;
		return (value & mask) != value;
	}

	public static boolean usesMoreBits(long value, int bits) {
		long mask = (1L << bits) - 1;
		return (value & mask) != value;
	}

}
