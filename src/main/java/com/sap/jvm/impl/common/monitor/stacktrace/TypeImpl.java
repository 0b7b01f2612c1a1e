package com.sap.jvm.impl.common.monitor.stacktrace;

import com.sap.jvm.monitor.stacktrace.ObjectReference;
import com.sap.jvm.monitor.stacktrace.Type;
import com.sap.jvm.monitor.stacktrace.Value;

import java.util.Map;

/**
 * {@inheritDoc}
 * 
 * @deprecated The functionality provided within this class is deprecated.
 */
@Deprecated
public abstract class TypeImpl 
    implements Type, Resolvable { // implementation

    // data
    /**
     * The address of this type.
     */
    private final long address;
    
    /**
     * The name of this type.
     */
    private final String name;
    
    /**
     * The class loader of this type.
     */
    private Value classLoader;
    
    /**
     * {@code true} if this class is a shared class.
     */
    private final boolean isShared;

    // interface
    public long getAddress() {
        return this.address;
    }

    public String getName() {
        return this.name;
    }
    
    public ObjectReference getClassLoader() {
        // The value is null when the class loader address was 0. Otherwise it must have been
        // resolved to an ObjectReference for this cast to succeed.
        return (ObjectReference) this.classLoader;
    }
    
    public boolean isShared() {
        return this.isShared;
    }

	// Resolvable
    /**
     * {@inheritDoc}
     */
    public void resolve(Map resolverMap) {
        // Only an unresolved AddressValueImpl is looked up, so later calls change nothing. If the
        // map holds no Value for the address, the AddressValueImpl is kept.
        if (this.classLoader instanceof AddressValueImpl) {
            Long key = new Long(((AddressValueImpl) this.classLoader).getAddress());
            Object resolved = resolverMap.get(key);
            if (resolved instanceof Value) {
                this.classLoader = (Value) resolved;
            }
        }
    }

	// object
    /**
     * {@inheritDoc}
     */
    public String toString() {
        // For example, "[I" at address 672 prints as [I@2a0.
        return this.name + "@" + Long.toHexString(this.address);
    }

    // init
    /**
     * Creates a type
     * @param address the address of the type
     * @param classLoaderAddress the address of the class loader, {@code 0} if there is none
     * @param name the name of this type
     * @param isShared {@code true} if this class is a shared class, else {@code false}
     */
    protected TypeImpl(long address, long classLoaderAddress, String name, boolean isShared) {
        // Address 0 is rejected here, matching ReferenceImpl.
        if (address == 0) {
            throw new IllegalArgumentException("address is 0");
        }
        this.address = address;
        if (null == name) {
            throw new NullPointerException("name is null");
        }
        
        // Address 0 means no class loader. It is kept as null so that resolve skips it.
        if (classLoaderAddress == 0) {
            this.classLoader = null;
        } else {
            this.classLoader = new AddressValueImpl(classLoaderAddress);
        }
        this.name = name;
        this.isShared = isShared;
    }

    //  service
    /**
     * Checks if the given type char represents a valid field type. 
     * 
     * @param type the char to check
     * @return {@code true} if the given type char represents a valid field type, else {@code false}
     */
    protected static final boolean isValidTypeChar(final char type) {
        // The same codes as readValue accepts, except 'U'.
        switch (type) {
        case 'L':
        case 'Z':
        case 'B':
        case 'C':
        case 'S':
        case 'I':
        case 'J':
        case 'F':
        case 'D':
            return true;
        default:
            return false;
        }
    }
}
