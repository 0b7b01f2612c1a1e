package com.sap.jvm.jdi;

/**
 * Lets code tell char apart from other primitives by interface type alone.
 */
public interface CharType extends PrimitiveType
{
    // at the moment, there is no additional method
}
