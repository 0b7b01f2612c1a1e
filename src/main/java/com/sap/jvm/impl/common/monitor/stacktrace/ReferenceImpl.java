package com.sap.jvm.impl.common.monitor.stacktrace;

import com.sap.jvm.monitor.stacktrace.Reference;
import com.sap.jvm.monitor.stacktrace.Type;

/**
 * {@inheritDoc}
 * 
 * @deprecated The functionality provided within this class is deprecated.
 */
@Deprecated
public abstract class ReferenceImpl 
    implements Reference { // implementation

    // data
    /**
     * The type of this reference.
     */
    private final Type type;

    /**
     * The address of this reference.
     */
    private final long address;
    
    /**
     * {@code true} if object is read only, else {@code false}.
     */
    private final boolean isReadOnly;

    // interface
    public Type getType() {
        return this.type;
    }

    public long getAddress() {
        return this.address;
    }
    
    public boolean isReadOnly() {
        return this.isReadOnly;
    }
    
    // object
    /**
     * {@inheritDoc}
     */
    public String toString() {
        // For example, a type named java.lang.Object at address 7936 prints as
        // java.lang.Object@1f00.
        StringBuffer result = new StringBuffer();
        result.append(this.type.getName());
        result.append("@");
        result.append(Long.toHexString(this.address));
        return result.toString();
    }

    // init
    /**
     * Creates a reference.
     * 
     * @param address the address
     * @param type the type
     * @param isReadOnly {@code true} if the reference is read only, else {@code false}
     */
    protected ReferenceImpl(long address, Type type, boolean isReadOnly) {
        // readReferenceValue reserves address 0 for null, so a reference must have a nonzero
        // address. A null type is also rejected.
        if (address == 0) {
            throw new IllegalArgumentException("address is 0");
        }
        if (null == type) { throw new NullPointerException("type is null"); }
        this.address = address;
        this.type = type;
        this.isReadOnly = isReadOnly;        
    }
}
