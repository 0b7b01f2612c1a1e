package com.sap.jvm.debugging.types;

/**
 * Represents a string of a debugged VM.
 */
public interface StringHandle extends ObjectHandle {
    // Value access/modification methods.
    //

    /**
     * Get the string value.
     * @return The value.
     */
    public String get();

	int length();

	String substring(final int offset, final int length);
}
