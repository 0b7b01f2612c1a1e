/*
 * Stores a list of MethodInvocationId values as one long column and builds a new id object for
 * each get. read and write handle a version tag before the column data, so a stored column begins
 * with VERSION. All three sort methods order rows by the id slot.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.resource.MethodInvocationId;
import com.sap.jvm.profiling.snapshot.util.column.SortableColumn;
import com.sap.jvm.profiling.snapshot.util.column.UniqueSortableColumn;

import java.io.IOException;
import java.util.List;

/**
 * Implementation of a CPM MethodInvocationId column
 * 
 */
public class MethodInvocationIdColumn extends LongColumnBase implements SerializableColumn<MethodInvocationId>, SortableColumn, UniqueSortableColumn {

	/**
	 * Checked on read; raise it if the stored layout changes.
	 */
	private static final int VERSION = 2;
	
	/**
	 * Index of the only slot, since the constructor asks the base for one slot.
	 */
	private static final int ID_COLUMN = 0;

	public MethodInvocationIdColumn() {
		super(1);
	}

	@Override
	public void fromList(List<MethodInvocationId> list) {
		int nrOfRows = list.size();
		// An empty list gives zero rows and an empty id array.
		long[][] values = setNrOfRows(nrOfRows);
		
		values[ID_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			// Ids are copied in list order, so row i holds the id of list element i.
			values[ID_COLUMN][i] = list.get(i).getId();
		}
		
		convertColumnIfPossible(ID_COLUMN);
	}

	@Override
	public MethodInvocationId get(int index) {
		// Each call builds a new MethodInvocationId, so two gets of one row return distinct
		// objects with equal ids.
		return new MethodInvocationId(getValue(ID_COLUMN, index));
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

	/**
	 * Both directions sort on the single ID slot through the base's three-argument variants.
	 */
	@Override
	public int[] sortAscending(int[] initialOrder, int nrOfThreads) {
		return sortAscending(initialOrder, ID_COLUMN, nrOfThreads);
	}

	@Override
	public int[] sortDescending(int[] initialOrder, int nrOfThreads) {
		return sortDescending(initialOrder, ID_COLUMN, nrOfThreads);
	}

	@Override
	public int[] sortUnique(int[] initialOrder, int nrOfThreads) {
		// Unique sorting reuses the ascending sort, so it returns the same order as sortAscending.
		return sortAscending(initialOrder, ID_COLUMN, nrOfThreads);
	}

}
