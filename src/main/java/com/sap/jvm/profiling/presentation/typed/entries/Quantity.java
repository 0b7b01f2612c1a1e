package com.sap.jvm.profiling.presentation.typed.entries;

/**
 * {@link ProviderEntry} for quantities.
 *
 */
public interface Quantity extends ProviderEntry
{
    /**
     * @return the quantity 
     */
    public long getQuantity();
}
