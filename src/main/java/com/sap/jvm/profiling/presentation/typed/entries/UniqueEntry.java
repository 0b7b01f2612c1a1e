/*
 * Provider entry that orders against other unique entries and exposes a persistable form.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

public interface UniqueEntry extends ProviderEntry
{
    int compareToUnique(UniqueEntry other);

    PersistableProviderEntry getPersistable();
}
