package com.sap.jvm.impl.common.monitor.stacktrace;

import com.sap.jvm.monitor.stacktrace.Value;

/**
 * A reference known only to be non-null; the object itself was not recorded. There is one
 * instance.
 */
@Deprecated
public final class NonNullValueImpl implements Value {

    private static final NonNullValueImpl NON_NULL_VALUE = new NonNullValueImpl();

    private NonNullValueImpl() {
    }

    public static NonNullValueImpl getNonNullValue() {
        return NON_NULL_VALUE;
    }

    public String toString() {
        return "<non-null>"; //$NON-NLS-1$
    }
}
