package com.sap.jvm.jdi;

/**
 * Lets code tell byte apart from other primitives by interface type alone.
 */
public interface ByteType extends PrimitiveType
{
    // at the moment, there is no additional method
}
