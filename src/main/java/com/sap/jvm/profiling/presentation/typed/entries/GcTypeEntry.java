/*
 * Holds a GC type as a raw byte, persists it as one byte, and orders, compares and hashes entries
 * by that byte; readerInstance, built with type 0, acts only as the factory for read.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class GcTypeEntry implements PersistableProviderEntry {
	final public static PersistableProviderEntry readerInstance = new GcTypeEntry( (byte) 0);

	private final byte type;

	public GcTypeEntry(byte type) {
		this.type = type;
	}

	@Override
	public int compareTo(ProviderEntry other, EntryContext context) {
		GcTypeEntry otherType = (GcTypeEntry) other;
		// Subtracting two bytes cannot overflow an int, so the result's sign is reliable: for
		// example 1 - 3 = -2 sorts "full" before "concurrent".
		return this.type - otherType.type;
	}

	public byte getType() {
		return type;
	}

	/**
	 * Returns a simple string representation of the GC type suitable for export.
	 *
	 * @return type, or "unknown" if the type is unknown.
	 */
	public String getExportText() {
		// Only 1, 2 and 3 have names; 0 (the reader prototype's value) and any other byte,
		// negative ones included, export as "unknown".
		switch (this.type) {
		case 1:
			return "full";
		case 2:
			return "partial";
		case 3:
			return "concurrent";
		default:
			return "unknown";
		}
	}

	@Override
	public PersistableProviderEntry read(ResourceReader reader) throws IOException {
		return new GcTypeEntry(reader.readInt8());
	}

	@Override
	public void write(ResourceWriter writer) throws IOException {
		writer.writeInt8(this.type);
 	}

	/**
	 * {@inheritDoc}
	 * @see #getType()
	 */
	@Override
	public boolean equals(Object obj) {
		if( this == obj ) {
			return true;
		}

		if( obj instanceof GcTypeEntry ) {
			return this.type == ((GcTypeEntry)obj).type;
		}

		return false;
	}

	/**
	 * {@inheritDoc}
	 * @see #getType()
	 */
	@Override
	public int hashCode() {
		// Equal types give equal hashes, which keeps hashCode consistent with equals.
		return this.type;
	}
}
