package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Interface for {@link ProviderEntry} that are serializable.
 */
public interface PersistableProviderEntry extends ProviderEntry
{
    /**
     * Reads this entry from a {@link ResourceReader}.
     * @param reader the {@link ResourceReader} to read from
     * @return the read entry
     * @throws IOException when an error occurs
     */
    public PersistableProviderEntry read(ResourceReader reader) throws IOException;
    
    /**
     * Writes this entry with a {@link ResourceWriter}.
     * @param writer the {@link ResourceWriter} to write with.
     * @throws IOException when an error occurs
     */
    public void write(ResourceWriter writer) throws IOException;
}
