/*
 * Marks mirrors that have a code location; StackFrame, for one, extends it.
 */
package com.sap.jvm.jdi;

public interface Locatable
{
    public Location location();
}
