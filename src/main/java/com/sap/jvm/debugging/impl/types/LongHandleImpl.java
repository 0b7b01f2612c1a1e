/*
 * Immutable handle for a primitive long: get returns the value fixed at construction, and
 * getTypeName reports long through Long.TYPE.
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.types.LongHandle;

public final class LongHandleImpl extends AbstractPrimitiveValueHandle implements LongHandle {
    private final long value;

    public LongHandleImpl(final long value) {
        this.value = value;
    }

    @Override
    public final long get() {
        return value;
    }

    @Override
    public String getTypeName() {
        return Long.TYPE.getName();
    }
}
