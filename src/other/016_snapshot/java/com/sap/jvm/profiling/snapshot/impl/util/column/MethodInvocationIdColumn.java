/*
 * Stores MethodInvocationId values as their long id in a single LongColumnBase column, rebuilding
 * a new id object on each get. Serialization writes a version marker and then the column data, and
 * all three sort methods delegate to the base class's sorting on that one column.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.resource.MethodInvocationId;
import com.sap.jvm.profiling.snapshot.util.column.LongColumnBase;
import com.sap.jvm.profiling.snapshot.util.column.SortableColumn;
import com.sap.jvm.profiling.snapshot.util.column.UniqueSortableColumn;

import java.io.IOException;
import java.util.List;

public class MethodInvocationIdColumn extends LongColumnBase implements
		SerializableColumn<MethodInvocationId>, SortableColumn,
		UniqueSortableColumn {
	private static final int VERSION = 2;

	/**
	 * The only column index; it is passed to every base-class call here.
	 */
	private static final int ID_COLUMN = 0;

	public MethodInvocationIdColumn() {
		super(1);
	}

	public void fromList(List<MethodInvocationId> list) {
		int nrOfRows = list.size();
		long[][] values = setNrOfRows(nrOfRows);

		values[ID_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			// Only the numeric id is kept; get wraps it in a new MethodInvocationId each time, so
			// returned objects are never the ones given to fromList.
			values[ID_COLUMN][i] = list.get(i).getId();
		}
		convertColumnIfPossible(ID_COLUMN);
	}

	public MethodInvocationId get(int index) {
		return new MethodInvocationId(getValue(ID_COLUMN, index));
	}

	public void read(ResourceReader reader, ProgressReporter reporter)
			throws IOException {
		reader.readVersion(VERSION);
		readColumns(reader, reporter);
	}

	public void write(ResourceWriter writer, ProgressReporter reporter)
			throws IOException {
		writer.writeVersion(VERSION);
		writeColumns(writer, reporter);
	}

	/**
	 * The name overloads the base class's three-argument sortAscending; this version fixes the
	 * column to ID_COLUMN.
	 */
	public int[] sortAscending(int[] initialOrder, int nrOfThreads) {
		return sortAscending(initialOrder, 0, nrOfThreads);
	}

	public int[] sortDescending(int[] initialOrder, int nrOfThreads) {
		return sortDescending(initialOrder, 0, nrOfThreads);
	}

	/**
	 * Uses ascending id order, so the unique-sort order is identical to sortAscending.
	 */
	public int[] sortUnique(int[] initialOrder, int nrOfThreads) {
		return sortAscending(initialOrder, 0, nrOfThreads);
	}
}
