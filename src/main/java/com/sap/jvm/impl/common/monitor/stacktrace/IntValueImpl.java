package com.sap.jvm.impl.common.monitor.stacktrace;

import com.sap.jvm.monitor.stacktrace.IntValue;

/**
 * An immutable int value.
 */
@Deprecated
public final class IntValueImpl implements IntValue {

    private final int value;

    public IntValueImpl(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public String toString() {
        return String.valueOf(this.value);
    }

    public int hashCode() {
        return Integer.hashCode(this.value);
    }

    public boolean equals(Object other) {
        return other instanceof IntValue && this.value == ((IntValue) other).getValue();
    }
}
