/*
 * Immutable handle for a primitive int: get returns the value fixed at construction, and
 * getTypeName reports int through Integer.TYPE.
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.types.IntegerHandle;

public final class IntegerHandleImpl extends AbstractPrimitiveValueHandle implements IntegerHandle {
    private final int value;

    public IntegerHandleImpl(final int value) {
        this.value = value;
    }

    @Override
    public final int get() {
        return value;
    }

    @Override
    public String getTypeName() {
        return Integer.TYPE.getName();
    }
}
