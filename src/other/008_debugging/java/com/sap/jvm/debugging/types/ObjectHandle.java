/*
 * Handle to an object in the debugged VM, exposing its id and class, and its toString run on a
 * chosen thread.
 */
package com.sap.jvm.debugging.types;

import java.util.Map;

public interface ObjectHandle extends ValueHandle {

	int MAX_STRING_REPRESENTATION_LENGTH = 1000;

	long getId();

	ClassHandle getClassHandle();

	/**
	 * Get the string representation.
	 */
	String invokeToString(final ThreadHandle threadHandle, Map<String, String> options);
}
