/*
 * Wraps a GcCause as a sortable, persistable provider entry. The shared readerInstance only serves
 * as the factory whose read builds fresh entries from a stream. write stores the cause as a single
 * byte, and read turns that byte back into a cause through GcCause.get.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.memory.event.GcCause;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class GcCauseEntry implements PersistableProviderEntry {
	final public static PersistableProviderEntry readerInstance = new GcCauseEntry(GcCause.NO_GC);

	private final GcCause cause;

	public GcCauseEntry(GcCause cause) {
		this.cause = cause;
	}

	@Override
	public int compareTo(ProviderEntry other, EntryContext context) {
		// Throws ClassCastException if other is not a GcCauseEntry; the ordering follows the
		// cause's own compareTo.
		GcCauseEntry otherCause = (GcCauseEntry) other;
		return this.cause.compareTo(otherCause.cause);
	}

	public GcCause getCause() {
		return cause;
	}

	@Override
	public PersistableProviderEntry read(ResourceReader reader) throws IOException {
		// Maps back the byte produced by write, so read and write must stay symmetric.
		GcCause readCause = GcCause.get(reader.readInt8());
		return new GcCauseEntry(readCause);
	}

	@Override
	public void write(ResourceWriter writer) throws IOException {
		writer.writeInt8(GcCause.get(cause));
	}

	/**
	 * {@inheritDoc}
	 * @see #getCause()
	 */
	@Override
	public boolean equals(Object obj) {
		if( this == obj ) {
			return true;
		}

		if( obj instanceof GcCauseEntry ) {
			return this.cause.equals(((GcCauseEntry)obj).cause);
		}

		return false;
	}

	/**
	 * {@inheritDoc}
	 * @see #getCause()
	 */
	@Override
	public int hashCode() {
		return this.cause.hashCode();
	}
}
