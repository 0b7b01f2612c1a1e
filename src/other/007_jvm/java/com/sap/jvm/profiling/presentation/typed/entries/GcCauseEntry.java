/*
 * Wraps a GcCause for ordering, equality and one-byte serialization. Ordering and equality are
 * delegated entirely to the cause itself.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.memory.event.GcCause;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class GcCauseEntry implements PersistableProviderEntry {
	
	private final GcCause cause;
	public GcCauseEntry(GcCause cause) {
		this.cause = cause;
	}
	
	/**
	 * Throws ClassCastException if other is not a GcCauseEntry, and NullPointerException if this
	 * entry's cause is null.
	 */
	public int compareTo(ProviderEntry other, EntryContext context) {
		GcCauseEntry otherCause = (GcCauseEntry) other;
		return this.cause.compareTo(otherCause.cause);
	}

	public GcCause getCause() { return this.cause; }
	
	public static PersistableProviderEntry readerInstance = new GcCauseEntry(GcCause.NO_GC);
	/**
	 * The byte is mapped back with GcCause.get(int), which must undo the GcCause.get(GcCause)
	 * mapping used in write for an entry to survive a round trip.
	 */
	public PersistableProviderEntry read(ResourceReader reader) throws IOException {
		GcCause readCause = GcCause.get(reader.readInt8());
		
		return new GcCauseEntry(readCause);
	}

	public void write(ResourceWriter writer) throws IOException {
		writer.writeInt8(GcCause.get(this.cause));
	}

	@Override
	public boolean equals(Object obj) {
		if ( this == obj ) return true;
		if ( obj instanceof GcCauseEntry ) {
			return this.cause.equals(((GcCauseEntry)obj).cause);
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return this.cause.hashCode();
	}
}
