/*
 * Persistable socket entry written as two 64-bit integers, id then index, and read back in the
 * same order. Equality needs both fields to match.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class NormalSocketIdPers extends NormalSocketId implements PersistableProviderEntry {
    /**
     * Serves only as the receiver for read; the -1 values are never used.
     */
    static final NormalSocketIdPers readerInstance = new NormalSocketIdPers(-1, -1);

    public NormalSocketIdPers(long id, long index) {
        super(id, index);
    }

    @Override
    public PersistableProviderEntry read(ResourceReader reader) throws IOException {
        // Left-to-right argument evaluation reads the id before the index, matching the order
        // write uses.
        return new NormalSocketIdPers(reader.readInt64(), reader.readInt64());
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
        writer.writeInt64(getId());
        writer.writeInt64(getIndex());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NormalSocketIdPers)) {
            return false;
        }
        return getId() == ((NormalSocketIdPers) obj).getId() && getIndex() == ((NormalSocketIdPers) obj).getIndex();
    }

    @Override
    public int hashCode() {
        int hc = 19;
        final int hashMultiplier = 61;
        // Adds the upper 32 bits of id and index; for id 1 and index 2 both halves are 0, giving
        // 19 * 61 = 1159.
        hc = hc * hashMultiplier + (int)(getId() >>> 32) + (int)(getIndex() >>> 32);
        return hc;
    }

}
