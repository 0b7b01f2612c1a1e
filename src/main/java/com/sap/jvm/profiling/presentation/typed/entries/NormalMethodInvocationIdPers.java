/*
 * Gives a method invocation id binary persistence and value equality. write stores the id as one
 * 64-bit value, and read, called on the shared prototype, builds a new instance from the reader.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Persistable form of {@link NormalMethodInvocationId}: the id is written as one 64-bit value.
 */
public final class NormalMethodInvocationIdPers extends NormalMethodInvocationId implements PersistableProviderEntry {
    /**
     * Prototype used only to call read; the id -1 is never shown.
     */
    static final NormalMethodInvocationIdPers readerInstance = new NormalMethodInvocationIdPers(-1);

    public NormalMethodInvocationIdPers(long id) {
        super(id);
    }

    @Override
    public PersistableProviderEntry read(ResourceReader reader) throws IOException {
        // Reads the single 64-bit value that write produces, so the two methods must change
        // together.
        return new NormalMethodInvocationIdPers(reader.readInt64());
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
        writer.writeInt64(getId());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NormalMethodInvocationIdPers)) {
            return false;
        }
        // The instanceof test needs this exact final class, so a plain NormalMethodInvocationId
        // with the same id is not equal to it.
        return getId() == ((NormalMethodInvocationIdPers) obj).getId();
    }

    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes through Long.hashCode.
        return Long.hashCode(getId());
    }
}
