package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;

/**
 * 
 * A {@link ProviderEntry} offers a sorting for the comparable rendering.
 *
 */
public interface ProviderEntry
{
    /**
     * Compares two {@link ProviderEntry} objects to each other.
     * @param other the entry to compare this entry with.
     * @param context the context by which this entry may be compared. The required data may depend on the specific type.
     * @return a value {@literal < 0} if this {@link ProviderEntry} is
     *         smaller than the other one, zero if both entries are equal and a value {@literal > 0}
     *         if the given entry is smaller.
     */
    public int compareTo(ProviderEntry other, EntryContext context);
}
