/*
 * Persistable synchronization event id that stores the id and the index as two 64-bit values, id
 * first. Equality and hashing use both fields, while the ordering inherited from the parent uses
 * the index alone.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class NormalSynchronizationEventIdPers extends NormalSynchronizationEventId implements PersistableProviderEntry {
	/**
	 * Instance used to read persisted entries.
	 */
	static final NormalSynchronizationEventIdPers readerInstance = new NormalSynchronizationEventIdPers(0, 0);

	/**
	 * Constructor.
	 * 
	 * @param id
	 *            the id of the event
	 * @param index
	 *            the index of the event
	 */
	public NormalSynchronizationEventIdPers(long id, long index) {
		super(id, index);
	}

	/** {@inheritDoc} */
	@Override
	public PersistableProviderEntry read(ResourceReader reader) throws IOException {
		// Java evaluates arguments left to right, so the first value read becomes the id and the
		// second the index, the same order write uses.
		return new NormalSynchronizationEventIdPers(reader.readInt64(), reader.readInt64());
	}

	/** {@inheritDoc} */
	@Override
	public void write(ResourceWriter writer) throws IOException {
		writer.writeInt64(getId());
		writer.writeInt64(getIndex());
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}

		if (obj instanceof NormalSynchronizationEventIdPers) {

			NormalSynchronizationEventIdPers other = (NormalSynchronizationEventIdPers) obj;
			return getId() == other.getId() && getIndex() == other.getIndex();
		}

		return false;
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		int hc = 17;
		int hashMultiplier = 59;
		// Only the upper 32 bits of each field enter the hash: for id 5 and index 7 both shifts
		// give 0, so hc is 17*59*59 = 59177.
		hc = ((hc * hashMultiplier) + (int) (getId() >>> 32));
		hc = ((hc * hashMultiplier) + (int) (getIndex() >>> 32));
		return hc;
	}
}
