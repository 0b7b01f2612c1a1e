package com.sap.jvm.debugging.types;

/**
 * Primitive handle whose value is read back as a Java boolean.
 */
public interface BooleanHandle extends PrimitiveHandle {

	/**
	 * @return native java boolean
	 */
	boolean get();
}
