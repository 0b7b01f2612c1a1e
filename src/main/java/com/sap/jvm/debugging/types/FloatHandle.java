package com.sap.jvm.debugging.types;

/**
 * Primitive handle whose value is read back as a Java float.
 */
public interface FloatHandle extends PrimitiveHandle {

	/**
	 * @return native java float
	 */
	float get();
}
