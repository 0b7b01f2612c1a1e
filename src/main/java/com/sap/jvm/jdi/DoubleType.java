package com.sap.jvm.jdi;

/**
 * Lets code tell double apart from other primitives by interface type alone.
 */
public interface DoubleType extends PrimitiveType
{
    // at the moment, there is no additional method
}
