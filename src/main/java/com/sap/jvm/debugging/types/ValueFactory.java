/*
 * Wraps local Java values into value handles. Each primitive overload builds the matching handle
 * directly with no VM access, while strings need a VirtualMachine to create a mirror in the
 * target.
 */
package com.sap.jvm.debugging.types;

import com.sap.jvm.debugging.impl.types.BooleanHandleImpl;
import com.sap.jvm.debugging.impl.types.ByteHandleImpl;
import com.sap.jvm.debugging.impl.types.CharacterHandleImpl;
import com.sap.jvm.debugging.impl.types.DoubleHandleImpl;
import com.sap.jvm.debugging.impl.types.FloatHandleImpl;
import com.sap.jvm.debugging.impl.types.IntegerHandleImpl;
import com.sap.jvm.debugging.impl.types.LongHandleImpl;
import com.sap.jvm.debugging.impl.types.ShortHandleImpl;
import com.sap.jvm.debugging.impl.types.StringHandleImpl;
import com.sap.jvm.jdi.VirtualMachine;

public final class ValueFactory {

	/**
	 * Overloads are chosen by the static argument type, so create(5) yields an IntegerHandle; cast
	 * to byte or short to get those handles.
	 */
	public static BooleanHandle create(final boolean value) {
		return new BooleanHandleImpl(value);
	}

	public static ByteHandle create(final byte value) {
		return new ByteHandleImpl(value);
	}

	public static CharacterHandle create(final char value) {
		return new CharacterHandleImpl(value);
	}

	public static ShortHandle create(final short value) {
		return new ShortHandleImpl(value);
	}

	public static IntegerHandle create(final int value) {
		return new IntegerHandleImpl(value);
	}

	public static LongHandle create(final long value) {
		return new LongHandleImpl(value);
	}

	public static FloatHandle create(final float value) {
		return new FloatHandleImpl(value);
	}

	public static DoubleHandle create(final double value) {
		return new DoubleHandleImpl(value);
	}

	/**
	 * Do not return a string handle for "null" - this is treated as the null pointer instead. However do return a string handle for
	 * "\"null\"" (including quotes).
	 * 
	 * @return null pointer or a string handle
	 */
	public static StringHandle create(final VirtualMachine vm, final String value) {
		if ("null".equals(value)) {
			return null;
		}
		// The quoted literal is unwrapped only for this exact case, giving the four-letter string
		// without quotes; other quoted text keeps its quotes.
		if ("\"null\"".equals(value)) {
			return new StringHandleImpl(vm.mirrorOf("null"));
		}
		// Any other text, the empty string included, is mirrored unchanged, and vm must be
		// non-null on this path.
		return new StringHandleImpl(vm.mirrorOf(value));
	}
}
