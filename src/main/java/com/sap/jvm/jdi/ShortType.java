package com.sap.jvm.jdi;

/**
 * Lets code tell short apart from other primitives by interface type alone.
 */
public interface ShortType extends PrimitiveType
{
    // at the moment, there is no additional method
}
