/*
 * Pairs a monitor object with its usage pattern as a view entry that is already its own persistent
 * form. Ordering delegates to MonitorObject.compareTo, while equals and hashCode go by the wrapped
 * monitor object.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.core.type.MonitorObject;
import com.sap.jvm.profiling.core.type.MonitorObjectUsage;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * In-memory representation of {@link MonitorObject}.
 */
public class MonitorObjectEntry implements UniqueEntry, PersistableProviderEntry {

	private final MonitorObject monitorObject;
	private final MonitorObjectUsage monitorUsage;
	
	/**
	 * Create instance.
	 */
	public MonitorObjectEntry(MonitorObject monitorObject, MonitorObjectUsage monitorUsage) {
		this.monitorObject = monitorObject;
		this.monitorUsage = monitorUsage;
	}
	
	@Override
	public int compareToUnique(UniqueEntry other) {
		// The context is passed as null; compareTo does not read it.
		return compareTo(other, null);
	}

	@Override
	public int compareTo(ProviderEntry other, EntryContext ectx) {
		MonitorObjectEntry otherEntry = (MonitorObjectEntry)other;
		return monitorObject.compareTo(otherEntry.getMonitorObject());
	}

	/**
	 * Return underlying {@link MonitorObject}.
	 */
	public MonitorObject getMonitorObject() {
		return monitorObject;
	}
	
	/**
	 * Returns the usage pattern.
	 */
	public MonitorObjectUsage getMonitorUsage() {
		return monitorUsage;
	}

	@Override
	public PersistableProviderEntry getPersistable() {
		// Already persistable, so no copy is made.
		return this;
	}

	@Override
	public PersistableProviderEntry read(ResourceReader resourceReader) throws IOException {
		MonitorObject readMonitorObject = MonitorObject.read(resourceReader);
		// The usage follows the monitor object as one byte and is mapped back through
		// getMonitorUsage.
		MonitorObjectUsage readMonitorUsage = MonitorObjectUsage.getMonitorUsage(resourceReader.readInt8());
		return new MonitorObjectEntry(readMonitorObject, readMonitorUsage);
	}

	@Override
	public void write(ResourceWriter resourceWriter) throws IOException {
		// Order must match read: the monitor object first, then the usage value as int8.
		monitorObject.write(resourceWriter);
		resourceWriter.writeInt8(monitorUsage.getValue());
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj instanceof MonitorObjectEntry) {
			// Equality needs the very same MonitorObject instance, not one that merely compares
			// equal.
			return monitorObject == ((MonitorObjectEntry) obj).monitorObject;
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return monitorObject.hashCode();
	}
}
