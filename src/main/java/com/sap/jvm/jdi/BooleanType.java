package com.sap.jvm.jdi;

/**
 * Lets code tell boolean apart from other primitives by interface type alone.
 */
public interface BooleanType extends PrimitiveType
{
    // at the moment, there is no additional method
}
