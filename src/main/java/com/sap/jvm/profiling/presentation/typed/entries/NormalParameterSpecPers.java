/*
 * Persistable specification entry that writes and reads the raw specification as one string.
 * Equality and hash codes are based on that string.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class NormalParameterSpecPers extends NormalParameterSpec implements PersistableProviderEntry {
    /**
     * Serves only as the receiver for read; the empty string it holds is never used.
     */
    static final NormalParameterSpecPers readerInstance = new NormalParameterSpecPers("");

    public NormalParameterSpecPers(String paramSpec) {
        super(paramSpec);
    }

    @Override
    public PersistableProviderEntry read(ResourceReader reader) throws IOException {
        return new NormalParameterSpecPers(reader.readString());
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
        writer.writeString(getSpecification());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NormalParameterSpecPers)) {
            return false;
        }
        // Only NormalParameterSpecPers instances can match, so a plain NormalParameterSpec with
        // the same text is not equal.
        return getSpecification().equals(((NormalParameterSpecPers) obj).getSpecification());
    }

    @Override
    public int hashCode() {
        return getSpecification().hashCode();
    }
}
