/*
 * Adds persistence to the GC id entry. write stores the id as one 64-bit value, and read, called
 * on the shared readerInstance, builds a new entry from that value, so both sides must keep the
 * same single-field layout.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Persistent variant of {@link NormalGcId}.
 */
public class NormalGcIdPers extends NormalGcId implements PersistableProviderEntry {

	/**
	 * Instance on which read is called; the entries it returns carry the ids read from the stream,
	 * not this -1.
	 */
	final static NormalGcIdPers readerInstance = new NormalGcIdPers(-1L);
	
	/**
	 * Create the entry for the given gc id.
	 */
	public NormalGcIdPers(long id) {
		super(id);
	}

	public PersistableProviderEntry read(ResourceReader reader) throws IOException {
		return new NormalGcIdPers(reader.readInt64());
	}

	public void write(ResourceWriter writer) throws IOException {
		writer.writeInt64(getId());
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		return getId() == ((NormalGcIdPers)obj).getId();
	}
	
	@Override
	public int hashCode() {
		int hc = 17;
		int hashMultiplier = 59;
		// Only the upper 32 bits of the id feed the hash, so ids 1 and 2 both give 17*59+0 = 1003;
		// equal ids still hash alike.
		hc = hc * hashMultiplier + (int)(getId() >>> 32);
		return hc;
	}
}
