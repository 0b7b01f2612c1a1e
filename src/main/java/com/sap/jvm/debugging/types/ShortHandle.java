package com.sap.jvm.debugging.types;

/**
 * Primitive handle whose value is read back as a Java short.
 */
public interface ShortHandle extends PrimitiveHandle {

	/**
	 * @return native java short
	 */
	short get();
}
