/*
 * Immutable handle for a primitive float: get returns the value fixed at construction, and
 * getTypeName reports float through Float.TYPE.
 */
package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.types.FloatHandle;

public final class FloatHandleImpl extends AbstractPrimitiveValueHandle implements FloatHandle {
    private final float value;

    public FloatHandleImpl(final float value) {
        this.value = value;
    }

    @Override
    public final float get() {
        return value;
    }

    @Override
    public String getTypeName() {
        return Float.TYPE.getName();
    }
}
