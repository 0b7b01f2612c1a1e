/*
 * Wraps a one-byte collection type code. The raw byte is used for comparing, hashing and
 * persisting, and is turned into a short label for export.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class GcTypeEntry implements PersistableProviderEntry {
	
	private final byte type;
	public GcTypeEntry(byte type) {
		this.type = type;
	}
	
	/**
	 * The subtraction cannot overflow because both bytes lie in -128..127, so the result stays
	 * within -255..255. For example, types 1 and 3 give -2.
	 */
	public int compareTo(ProviderEntry other, EntryContext context) {
		GcTypeEntry otherType = (GcTypeEntry) other;
		return this.type - otherType.type;
	}

	public byte getType() { return this.type; }
	
	public static PersistableProviderEntry readerInstance = new GcTypeEntry((byte)0);
	public PersistableProviderEntry read(ResourceReader reader) throws IOException {
		return new GcTypeEntry(reader.readInt8());
	}

	public void write(ResourceWriter writer) throws IOException {
		writer.writeInt8(this.type);
	}
	
	/**
	 * Only codes 1 to 3 have labels. Anything else, including the 0 used by readerInstance,
	 * exports as unknown.
	 */
	public String getExportText() {
		switch( this.type ) {
			case 1: return "full"; //$NON-NLS-1$
			case 2: return "partial"; //$NON-NLS-1$
			case 3: return "concurrent"; //$NON-NLS-1$
			default: return "unknown"; //$NON-NLS-1$
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		if ( this == obj ) return true;
		if ( obj instanceof GcTypeEntry ) {
			return this.type == ((GcTypeEntry)obj).type;
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return this.type;
	}
}
