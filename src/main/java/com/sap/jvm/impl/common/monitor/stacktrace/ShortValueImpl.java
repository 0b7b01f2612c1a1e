package com.sap.jvm.impl.common.monitor.stacktrace;

import com.sap.jvm.monitor.stacktrace.ShortValue;

/**
 * {@inheritDoc}
 * 
 * @deprecated The functionality provided within this class is deprecated.
 */
@Deprecated
public final class ShortValueImpl 
    implements ShortValue { // implementation

    // data
    /**
     * The value of the ShortValue.
     */
    private final short value;

    // init    
    /**
     * Creates a ShortValue.
     * 
     * @param value the value of this value object
     */
    public ShortValueImpl(short value) {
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
    public short getValue() {
        return this.value;
    }
    
    public int hashCode() {
        return this.value;
    }
    
    public boolean equals(Object other) {
        return ((other instanceof ShortValue) && (this.getValue() == ((ShortValue) other).getValue()));
    }
}
