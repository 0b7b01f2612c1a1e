package com.sap.jvm.debugging.impl.types;

import com.sap.jvm.debugging.types.ShortHandle;

/**
 * Implementation class to wrap a short value into a {@link ShortHandle}.
 */
public final class ShortHandleImpl extends AbstractPrimitiveValueHandle implements ShortHandle
{
    private final short value;

    /**
     * Creates a new {@link ShortHandle} with the given value.
     * 
     * @param value
     *            the value to be wrapped
     */
    public ShortHandleImpl(short value)
    {
        this.value = value;
    }

    /**
     * {@inheritDoc}
     */
    public short get()
    {
        return value;
    }

    /**
     * {@inheritDoc}
     */
    public String getTypeName()
    {
        // Returns the primitive name "short", not the wrapper class name.
        return short.class.getName();
    }
}
