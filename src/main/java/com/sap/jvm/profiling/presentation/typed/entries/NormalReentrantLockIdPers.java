/*
 * Persistable lock-id entry stored as a single 64-bit integer, with equality and hashing based on
 * the id.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class NormalReentrantLockIdPers extends NormalReentrantLockId implements PersistableProviderEntry {
    /**
     * Serves only as the receiver for read; read ignores its -1 id.
     */
    static final NormalReentrantLockIdPers readerInstance = new NormalReentrantLockIdPers(-1);

    public NormalReentrantLockIdPers(long id) {
        super(id);
    }

    @Override
    public PersistableProviderEntry read(ResourceReader reader) throws IOException {
        return new NormalReentrantLockIdPers(reader.readInt64());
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
        if (!(obj instanceof NormalReentrantLockIdPers)) {
            return false;
        }
        // Only NormalReentrantLockIdPers instances can match, and they match when their ids are
        // equal.
        return getId() == ((NormalReentrantLockIdPers) obj).getId();
    }

    @Override
    public int hashCode() {
        int hc = 17;
        final int hashMultiplier = 59;
        // Only the upper 32 bits of the id feed the hash, so equal ids always hash equally; for
        // example id 5 gives 17 * 59 + 0 = 1003.
        hc = hc * hashMultiplier + (int)(getId() >>> 32);
        return hc;
    }
}
