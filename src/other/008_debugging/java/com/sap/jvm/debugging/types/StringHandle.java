/*
 * Object handle for a string, readable whole, by length or as a substring.
 */
package com.sap.jvm.debugging.types;

public interface StringHandle extends ObjectHandle {

	String get();

	int length();

	String substring(final int offset, final int length);
}
