/*
 * Breakpoint on a field of a named class, with separate access and modification flags.
 */
package com.sap.jvm.debugging.breakpoints;

public interface WatchPoint extends Breakpoint {

    String getClassName();

    String getFieldName();

    boolean isAccess();

    boolean isModification();

}
