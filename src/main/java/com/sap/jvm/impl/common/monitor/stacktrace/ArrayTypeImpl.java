package com.sap.jvm.impl.common.monitor.stacktrace;

/**
 * An array class recorded in an extended stack trace.
 */
@Deprecated
public final class ArrayTypeImpl extends TypeImpl {

    /** Type code (as in a field descriptor) of the elements. */
    private final char componentType;

    public ArrayTypeImpl(long address, long classLoaderAddress, String name, boolean isShared, char componentType) {
        super(address, classLoaderAddress, name, isShared);
        this.componentType = componentType;
    }

    /**
     * @return the type code of the elements, e.g. 'I' for int or 'L' for references
     */
    public char componentType() {
        return componentType;
    }
}
