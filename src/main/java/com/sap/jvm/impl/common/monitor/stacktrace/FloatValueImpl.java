package com.sap.jvm.impl.common.monitor.stacktrace;

import com.sap.jvm.monitor.stacktrace.FloatValue;

/**
 * {@inheritDoc}
 * 
 * @deprecated The functionality provided within this class is deprecated.
 */
@Deprecated
public final class FloatValueImpl 
    implements FloatValue { // implementation

    // data
    /**
     * The value of the FloatValue.
     */
    private final float value;

    // init    
    /**
     * Creates a FloatValue.
     * 
     * @param value the value of this value object
     */
    public FloatValueImpl(float value) {
        this.value = value;
    }

    // object
    /**
     * {@inheritDoc}
     */
    public String toString() {
        return this.value + "";
    }

    // interface
    public float getValue() {
        return this.value;
    }
    
    public int hashCode() {
        // The raw bit pattern gives an int hash without rounding the float.
        return Float.floatToIntBits(this.value);
    }
    
    public boolean equals(Object other) {
        // Any FloatValue implementation with the same value counts as equal, not only this class.
        return ((other instanceof FloatValue) && (this.getValue() == ((FloatValue) other).getValue()));
    }
}
