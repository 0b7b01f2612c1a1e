package com.sap.jvm.impl.common.monitor.stacktrace;

import com.sap.jvm.monitor.stacktrace.BooleanValue;

/**
 * An immutable boolean value.
 */
@Deprecated
public final class BooleanValueImpl implements BooleanValue {

    private final boolean value;

    public BooleanValueImpl(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return this.value;
    }

    public String toString() {
        return String.valueOf(this.value);
    }

    public int hashCode() {
        return Boolean.hashCode(this.value);
    }

    public boolean equals(Object other) {
        return other instanceof BooleanValue && this.value == ((BooleanValue) other).getValue();
    }
}
