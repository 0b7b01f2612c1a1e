/*
 * Stores a method column as a single long column holding each MethodObject's index, and turns an
 * index back into a MethodObject through the MethodObjectManager of the ProfilingSession given at
 * construction. Serialization writes only the indices after a version marker, so reading back only
 * makes sense with a manager that maps the same indices to the same methods.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.MethodObjectManager;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.column.LongColumnBase;
import com.sap.jvm.profiling.snapshot.util.column.UniqueSortableColumn;

import java.io.IOException;
import java.util.List;

public class MethodColumn extends LongColumnBase implements SerializableColumn<MethodObject>, UniqueSortableColumn {
	
	private static final int VERSION = 1;
	
	private final MethodObjectManager manager;
	
	public MethodColumn(ProfilingSession session) {
		super(1);
		// Taken from the session once; every get on this column resolves through this manager.
		this.manager = session.getMethodObjectManager();
	}
	
	@Override
	public void fromList(List<MethodObject> list) {
		int nrOfRows = list.size();
		long[][] values = setNrOfRows(nrOfRows);
		
		values[0] = new long[nrOfRows];
		for (int i=0; i<nrOfRows; i++) {
			// Only the index is kept, not the MethodObject itself.
			values[0][i] = list.get(i).getIndex();
		}
		convertColumnIfPossible(0);		
	}

	@Override
	public MethodObject get(int index) {
		// Stored values come from getIndex, an int, so narrowing the long back to int returns the
		// original index.
		return manager.getMethodObject((int) getValue(0, index));
	}

	@Override
	public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
		reader.readVersion(VERSION);
		readColumns(reader, reporter);
	}

	@Override
	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
		writer.writeVersion(VERSION);
		writeColumns(writer, reporter);
	}

	@Override
	public int[] sortUnique(int[] initialOrder, int nrOfThreads) {
		// Rows are ordered by ascending method index, the only value this column holds.
		return sortAscending(initialOrder, 0, nrOfThreads);
	}

}
