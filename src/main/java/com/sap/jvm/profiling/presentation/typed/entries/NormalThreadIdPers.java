/*
 * Persistable thread id written as one 64-bit value; the reader instance holding -1 acts as the
 * prototype for read.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class NormalThreadIdPers extends NormalThreadId implements PersistableProviderEntry {
	/**
	 * Instance used to read persisted entries.
	 */
	static final NormalThreadIdPers readerInstance = new NormalThreadIdPers(-1);

	/**
	 * Constructor.
	 * 
	 * @param id
	 *            the id of the thread
	 */
	public NormalThreadIdPers(long id) {
		super(id);
	}

	/** {@inheritDoc} */
	@Override
	public PersistableProviderEntry read(ResourceReader reader) throws IOException {
		return new NormalThreadIdPers(reader.readInt64());
	}

	/** {@inheritDoc} */
	@Override
	public void write(ResourceWriter writer) throws IOException {
		writer.writeInt64(getId());
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}

		if (!(obj instanceof NormalThreadIdPers)) {
			return false;
		}

		// Equality requires the other object to be this persistable type; a plain NormalThreadId
		// with the same id is not equal.
		return getId() == ((NormalThreadIdPers) obj).getId();
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		int hc = 17;
		int hashMultiplier = 59;
		// Only the upper 32 bits feed the hash, so every id from 0 to 2^32-1 yields 17*59 = 1003.
		hc = ((hc * hashMultiplier) + (int) (getId() >>> 32));
		return hc;
	}
}
