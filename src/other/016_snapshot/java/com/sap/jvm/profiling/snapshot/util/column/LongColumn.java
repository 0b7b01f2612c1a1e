/*
 * Single-column store of longs built on LongColumnBase. fromList fills column 0 from a list, get
 * boxes one row, read and write frame the column data with a version number, and sortUnique orders
 * rows ascending by that one column.
 */
package com.sap.jvm.profiling.snapshot.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.column.SerializableColumn;

import java.io.IOException;
import java.util.List;

public class LongColumn extends LongColumnBase implements SerializableColumn<Long>, UniqueSortableColumn {

	private static final int VERSION = 1;
	
	public LongColumn() {
		// The base holds exactly one column, so every method here uses column index 0.
		super(1);
	}

	@Override
	public void fromList(List<Long> list) {
		final int nrOfRows = list.size();
		// Rows are sized before column 0's array is allocated with the same length.
		final long[][] values = setNrOfRows(nrOfRows);
		values[0] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			values[0][i] = list.get(i).longValue();
		}
		convertColumnIfPossible(0);
	}

	@Override
	public Long get(int index) {
		return getValue(0, index);
	}

	@Override
	public void read(ResourceReader reader, ProgressReporter reporter)
		throws IOException {
		// The version is read before the columns, matching the order in which write emits them.
		reader.readVersion(VERSION);
		readColumns(reader, reporter);
	}

	@Override
	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
		writer.writeVersion(VERSION);
		writeColumns(writer, reporter);
	}

	@Override
	public int[] sortUnique(final int[] initialOrder, final int nrOfThreads) {
		return sortAscending(initialOrder, 0, nrOfThreads);
	}

}
