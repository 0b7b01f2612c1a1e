/*
 * Stores a list of class objects as a single long column of their indices. It does not store the
 * objects themselves. get turns a stored index back into an object through the session's class
 * object manager. sortUnique orders rows by that index.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.ClassObjectManager;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.column.UniqueSortableColumn;

import java.io.IOException;
import java.util.List;

public class ClassColumn extends LongColumnBase implements SerializableColumn<ClassObject>, UniqueSortableColumn {

	private static final int VERSION = 1;
	/**
	 * Taken from the session at construction; get depends on it to turn stored indices back into
	 * class objects.
	 */
	private final ClassObjectManager manager;

	public ClassColumn(final ProfilingSession session) {
		super(1);
		this.manager = session.getClassObjectManager();
	}

	@Override
	public void fromList(List<ClassObject> list) {
		int nrOfRows = list.size();
		
		long[][] value = setNrOfRows(nrOfRows);

		value[0] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			// Only the index is kept, so a class object must be known to the manager for get to
			// find it again.
			value[0][i] = list.get(i).getIndex();
		}
		convertColumnIfPossible(0);
	}

	public ClassObject get(final int index) {
		// The long value is narrowed to int for the lookup; a stored 12 resolves to
		// manager.getClassObject(12).
		return manager.getClassObject((int) getValue(0, index));
	}

	public int[] sortUnique(final int[] initialOrder, final int nrOfThreads) {
		// Delegates to sortAscending on the only column, passing the initial order and thread
		// count through unchanged.
		return sortAscending(initialOrder, 0, nrOfThreads);
	}

	// =========================================================================
	// Reading and writing
	// =========================================================================

	public void read(final ResourceReader reader, final ProgressReporter reporter) throws IOException {
		reader.readVersion(VERSION);

		readColumns(reader, reporter);
	}

	public void write(final ResourceWriter writer, final ProgressReporter reporter) throws IOException {
		writer.writeVersion(VERSION);

		writeColumns(writer, reporter);
	}
}
