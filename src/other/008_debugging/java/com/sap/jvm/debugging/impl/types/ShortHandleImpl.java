package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.types.ShortHandle;

/**
 * This class represents a handle to a primitive short value.
 */
public final class ShortHandleImpl extends AbstractPrimitiveValueHandle implements ShortHandle {
    
    private final short value;
    
    public ShortHandleImpl(short value) {
        this.value = value;
    }
    
    @Override
    public short get() {
        return value;
    }
    
    @Override
    public String getTypeName() {
        // Yields the primitive name "short".
        return short.class.getName();
    }
}
