package com.sap.jvm.impl.common.monitor.stacktrace;

import com.sap.jvm.monitor.stacktrace.LongValue;

/**
 * An immutable long value.
 */
@Deprecated
public final class LongValueImpl implements LongValue {

    private final long value;

    public LongValueImpl(long value) {
        this.value = value;
    }

    public long getValue() {
        return this.value;
    }

    public String toString() {
        return String.valueOf(this.value);
    }

    public int hashCode() {
        return Long.hashCode(this.value);
    }

    public boolean equals(Object other) {
        return other instanceof LongValue && this.value == ((LongValue) other).getValue();
    }
}
