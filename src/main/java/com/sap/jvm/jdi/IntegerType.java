package com.sap.jvm.jdi;

/**
 * Lets code tell int apart from other primitives by interface type alone.
 */
public interface IntegerType extends PrimitiveType
{
    // at the moment, there is no additional method
}
