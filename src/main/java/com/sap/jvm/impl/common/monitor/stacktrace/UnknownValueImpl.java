package com.sap.jvm.impl.common.monitor.stacktrace;

import com.sap.jvm.monitor.stacktrace.Value;

/**
 * A value the VM did not record. There is one instance.
 */
@Deprecated
public final class UnknownValueImpl implements Value {

    private static final UnknownValueImpl UNKNOWN_VALUE = new UnknownValueImpl();

    private UnknownValueImpl() {
    }

    public static UnknownValueImpl getUnknownValue() {
        return UNKNOWN_VALUE;
    }

    public String toString() {
        return "<unknown>"; //$NON-NLS-1$
    }
}
