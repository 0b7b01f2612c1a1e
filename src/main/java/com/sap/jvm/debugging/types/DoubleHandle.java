package com.sap.jvm.debugging.types;

/**
 * Primitive handle whose value is read back as a Java double.
 */
public interface DoubleHandle extends PrimitiveHandle {

	/**
	 * @return native java double
	 */
	double get();
}
