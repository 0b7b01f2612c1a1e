package com.sap.jvm.debugging.types;

/**
 * Primitive handle whose value is read back as a Java int.
 */
public interface IntegerHandle extends PrimitiveHandle {

	/**
	 * @return native java integer
	 */
	int get();
}
