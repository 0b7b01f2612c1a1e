package com.sap.jvm.jdi;

/**
 * Lets code tell long apart from other primitives by interface type alone.
 */
public interface LongType extends PrimitiveType
{
    // at the moment, there is no additional method
}
