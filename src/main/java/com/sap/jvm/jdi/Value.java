/*
 * Base of the value mirrors, each of which can report its Type.
 */
package com.sap.jvm.jdi;

public interface Value extends Mirror
{
    public Type type();
}
