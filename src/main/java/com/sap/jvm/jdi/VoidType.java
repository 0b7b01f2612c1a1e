package com.sap.jvm.jdi;

/**
 * Extends Type directly, not PrimitiveType.
 */
public interface VoidType extends Type
{
    // at the moment, there is no additional method
}
