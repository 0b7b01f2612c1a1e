package com.sap.jvm.jdi;

/**
 * Lets code tell float apart from other primitives by interface type alone.
 */
public interface FloatType extends PrimitiveType
{
    // at the moment, there is no additional method
}
