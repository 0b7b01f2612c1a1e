package com.sap.jvm.debugging.types;

/**
 * Primitive handle whose value is read back as a Java long.
 */
public interface LongHandle extends PrimitiveHandle {

	/**
	 * @return native java long
	 */
	long get();
}
