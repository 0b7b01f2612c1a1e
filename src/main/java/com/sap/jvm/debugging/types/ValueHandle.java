package com.sap.jvm.debugging.types;

/**
 * Abstraction of an instance of a JVM type.
 */
public interface ValueHandle {

	/**
	 * @return name of the type
	 */
	String getTypeName();

	/**
	 * Every value, whether primitive or object, has this retain and release pair.
	 */
	void retain();

	void release();
}
