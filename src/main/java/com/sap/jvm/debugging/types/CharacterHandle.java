package com.sap.jvm.debugging.types;

/**
 * Primitive handle whose value is read back as a Java char.
 */
public interface CharacterHandle extends PrimitiveHandle {

	/**
	 * @return native java character
	 */
	char get();
}
