package com.sap.jvm;

/**
 * How a VM option may be used. The VM reports the usage as the index of the constant, so the
 * declaration order is part of the encoding.
 */
public enum VMOptionUsage {
    /** The option can only be given on the command line. */
    COMMAND_LINE,
    /** The option can also be changed while the VM runs. */
    MANAGEABLE,
    /** The option is for diagnosis only and should not be used in production. */
    DIAGNOSTIC
}
