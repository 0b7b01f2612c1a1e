/*
 * Method breakpoint that adds a bytecode index to its method specifier.
 */
package com.sap.jvm.debugging.breakpoints;

public interface MethodBciBreakpoint extends MethodBreakpoint {

    int getByteCodeIndex();

}
