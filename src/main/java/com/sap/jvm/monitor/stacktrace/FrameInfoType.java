package com.sap.jvm.monitor.stacktrace;

/**
 * Which values of a stack frame an extended stack trace records.
 */
public enum FrameInfoType {
    /** All local variables. */
    LOCALS,
    /** The local variables of primitive type only. */
    LOCALS_WITHOUT_OBJECTS,
    /** The method parameters. */
    PARAMETERS,
    /** The method parameters of primitive type only. */
    PARAMETERS_WITHOUT_OBJECTS,
    /** No values. */
    NONE
}
