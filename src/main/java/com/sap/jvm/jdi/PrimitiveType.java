/*
 * Common supertype of the primitive type mirrors such as BooleanType; it adds no methods.
 */
package com.sap.jvm.jdi;

public interface PrimitiveType extends Type
{
}
