package com.sap.jvm.debugging.types;

/**
 * Primitive handle whose value is read back as a Java byte.
 */
public interface ByteHandle extends PrimitiveHandle {

	/**
	 * @return native java byte
	 */
	byte get();
}
