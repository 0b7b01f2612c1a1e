/*
 * Persistable alert type of a thread dump, either none or deadlock, stored as the enum ordinal.
 * Sorting follows enum declaration order and equality compares the constant.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class NormalThreadDumpAlertType implements PersistableProviderEntry {

	public static enum AlertType {
		NONE, DEADLOCK
	}

	private final AlertType type;

	public NormalThreadDumpAlertType(AlertType type) {
		this.type = type;
	}

	public AlertType getType() {
		return type;
	}

	@Override
	public int compareTo(ProviderEntry other, EntryContext context) {
		NormalThreadDumpAlertType otherType = (NormalThreadDumpAlertType) other;
		// Enum order puts NONE (ordinal 0) before DEADLOCK (ordinal 1).
		return type.compareTo(otherType.type);
	}

	/** {@inheritDoc} */
	@Override
	public PersistableProviderEntry read(ResourceReader reader) throws IOException {
		// An ordinal outside 0..1 throws ArrayIndexOutOfBoundsException; reordering or removing
		// constants changes how stored ordinals map back.
		return new NormalThreadDumpAlertType(AlertType.values()[reader.readInt32()]);
	}

	/** {@inheritDoc} */
	@Override
	public void write(ResourceWriter writer) throws IOException {
		// A null type throws NullPointerException here, as it does in compareTo and hashCode.
		writer.writeInt32(getType().ordinal());
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}

		if (obj instanceof NormalThreadDumpAlertType) {
			NormalThreadDumpAlertType other = (NormalThreadDumpAlertType) obj;
			return type == other.type;
		}

		return false;
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		return type.hashCode();
	}
}
