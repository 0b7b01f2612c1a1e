/*
 * Keeps monitor objects as a plain array indexed by row. fromList copies the list into the array;
 * write stores the version, the element count and then each object, and read rebuilds the array in
 * that same order, reporting progress once per object.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.sync.MonitorObject;

import java.io.IOException;
import java.util.List;

/**
 * The monitor column instances are simply stored as an array
 * of objects.
 */
public class MonitorColumn implements Column<MonitorObject> {
	/** Version number set for externalization. */
	private static final int VERSION = 0;
	
	/** Array of monitor instances. */
	private MonitorObject[] monitors = new MonitorObject[0];
	
	/** {@inheritDoc} */
	public void fromList(List<MonitorObject> list) {
		monitors = list.toArray(new MonitorObject[list.size()]);
	}
	
	/** {@inheritDoc} */
	public MonitorObject get(int index) {
		// Throws ArrayIndexOutOfBoundsException for an index outside 0 to size()-1.
		return monitors[index];
	}

	/** {@inheritDoc} */
	public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
		reader.readVersion(VERSION);
		// The stored count sizes the array before any element is read.
		monitors = new MonitorObject[reader.readInt32()];
		for (int i = 0; i < monitors.length; i++) {
			reporter.reportNextOrThrow();
			monitors[i] = MonitorObject.read(reader);
		}
	}

	/** {@inheritDoc} */
	public int size() {
		return monitors.length;
	}

	/** {@inheritDoc} */
	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
		writer.writeVersion(VERSION);
		writer.writeInt32(monitors.length);
		for (MonitorObject monitor : monitors) {
			reporter.reportNextOrThrow();
			monitor.write(writer);
		}
	}

	/** {@inheritDoc} */
	public long getWork(int size) {
		// One unit of work per element, matching the single reportNextOrThrow call made for each
		// element in read and write.
		return size;
	}
}
