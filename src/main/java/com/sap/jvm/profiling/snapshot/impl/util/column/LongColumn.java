/*
 * Holds a single column of long values taken from a list of Long, serialised behind version 1 and
 * sortable by value.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.column.UniqueSortableColumn;

import java.io.IOException;
import java.util.List;

/**
 * A column of long values
 * 
 */
public class LongColumn extends LongColumnBase implements SerializableColumn<Long>, UniqueSortableColumn {

	private static final int VERSION = 1;

	public LongColumn() {
		super(1);
	}

	@Override
	public void fromList(List<Long> list) {
		// Copies each value into column 0 and then passes it to convertColumnIfPossible; a null
		// element throws a NullPointerException when unboxed.
		int nrOfRows = list.size();
		long[][] values = setNrOfRows(nrOfRows);
		
		values[0] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			values[0][i] = list.get(i);
		}
		
		convertColumnIfPossible(0);
	}

	@Override
	public Long get(int index) {
		return getValue(0, index);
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
