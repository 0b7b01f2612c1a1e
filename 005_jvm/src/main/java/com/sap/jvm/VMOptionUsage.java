package com.sap.jvm;

/**
 * How a {@link VMOption} may be used. The VM reports the usage as an index into the declaration
 * order below, so the order must not change.
 */
public enum VMOptionUsage {
    /** Documented option, free to use. */
    PUBLIC,
    /** Option to be used only on the advice of support. */
    RESTRICTED,
    /** Internal option for development only. */
    INTERNAL
}
