/*
 * Stores a list of MethodObject as their index numbers in one long column. When a row is read
 * back, that index is turned into an object again through the session's MethodObjectManager.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.MethodObjectManager;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.column.UniqueSortableColumn;

import java.io.IOException;
import java.util.List;

public class MethodColumn extends LongColumnBase implements SerializableColumn<MethodObject>, UniqueSortableColumn {

	private static final int VERSION = 1;
	
	/**
	 * Taken from the session at construction, so get resolves indices only against that session's
	 * manager.
	 */
	private final MethodObjectManager manager;

	public MethodColumn(ProfilingSession session) {
		super(1);
		manager = session.getMethodObjectManager();
	}

	@Override
	public void fromList(List<MethodObject> list) {
		int nrOfRows = list.size();
		long[][] values = setNrOfRows(nrOfRows);
		
		values[0] = new long[nrOfRows];
		// Only the index is kept; a null element throws a NullPointerException here.
		for (int i = 0; i < nrOfRows; i++) {
			values[0][i] = list.get(i).getIndex();
		}
		
		convertColumnIfPossible(0);
	}

	@Override
	public MethodObject get(int index) {
		// The stored long is narrowed to int for the lookup in the manager.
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
		return sortAscending(initialOrder, 0, nrOfThreads);
	}

}
