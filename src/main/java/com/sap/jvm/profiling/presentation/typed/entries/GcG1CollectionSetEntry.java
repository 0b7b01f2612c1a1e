/*
 * Wraps a G1 collection-set value as a persistable provider entry so it can be sorted, compared
 * and stored. It is written as one byte holding the value's ordinal, and read passes that byte to
 * GcG1CollectionSet.get to rebuild it, so the order of the values must match on both sides.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.memory.event.GcG1CollectionSet;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class GcG1CollectionSetEntry implements PersistableProviderEntry {

	private final GcG1CollectionSet collectionSet;

	public GcG1CollectionSetEntry(GcG1CollectionSet cSet) {
		collectionSet = cSet;
	}

	@Override
	public int compareTo(ProviderEntry other, @SuppressWarnings("unused") EntryContext context) {
		// The cast throws ClassCastException for any other entry type; the context is ignored and
		// the order is the wrapped value's compareTo.
		GcG1CollectionSetEntry otherCollectionSet = (GcG1CollectionSetEntry) other;
		return collectionSet.compareTo(otherCollectionSet.collectionSet);
	}

	public GcG1CollectionSet getCollectionSet() {
		return collectionSet;
	}

	@Override
	public PersistableProviderEntry read(ResourceReader reader) throws IOException {
		GcG1CollectionSet readCollectionSet = GcG1CollectionSet.get(reader.readInt8());
		return new GcG1CollectionSetEntry(readCollectionSet);
	}

	@Override
	public void write(ResourceWriter writer) throws IOException {
		writer.writeInt8(collectionSet.ordinal());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof GcG1CollectionSetEntry) {
			return this.collectionSet.equals(((GcG1CollectionSetEntry) obj).collectionSet);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return collectionSet.hashCode();
	}
}
