/*
 * Wraps a G1 young-list target selection reason as a persistable provider entry for sorting,
 * equality and storage. Persistence is one byte: write turns the reason into it with the static
 * GcG1YoungListTargetSelReason.get(reason), and read turns the byte back with get(int), so those
 * two mappings must stay inverse.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.memory.event.GcG1YoungListTargetSelReason;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class GcG1YoungListTargetSelReasonEntry implements PersistableProviderEntry {

	private final GcG1YoungListTargetSelReason reason;

	public GcG1YoungListTargetSelReasonEntry(GcG1YoungListTargetSelReason reason) {
		this.reason = reason;
	}

	@Override
	public int compareTo(ProviderEntry other, @SuppressWarnings("unused") EntryContext context) {
		// Throws ClassCastException for any other entry type; the order is the wrapped reason's
		// own compareTo, and the context is unused.
		GcG1YoungListTargetSelReasonEntry otherReason = (GcG1YoungListTargetSelReasonEntry) other;
		return reason.compareTo(otherReason.reason);
	}

	public GcG1YoungListTargetSelReason getReason() {
		return reason;
	}

	@Override
	public PersistableProviderEntry read(ResourceReader reader) throws IOException {
		GcG1YoungListTargetSelReason readReason = GcG1YoungListTargetSelReason.get(reader.readInt8());
		return new GcG1YoungListTargetSelReasonEntry(readReason);
	}

	@Override
	public void write(ResourceWriter writer) throws IOException {
		// Unlike the collection-set entry, the byte comes from the reason type's get mapping and
		// not from ordinal().
		writer.writeInt8(GcG1YoungListTargetSelReason.get(reason));
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof GcG1YoungListTargetSelReasonEntry) {
			return this.reason.equals(((GcG1YoungListTargetSelReasonEntry) obj).reason);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return reason.hashCode();
	}
}
