/*
 * Stores a list of GC causes as one long column of codes. fromList turns each cause into a code
 * with GcCause.get. get turns a code back into a cause with the int overload of GcCause.get.
 * sortUnique orders rows by code. read and write add a version check around the base column.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.memory.event.GcCause;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.column.UniqueSortableColumn;

import java.io.IOException;
import java.util.List;

public class GcCauseColumn extends LongColumnBase implements SerializableColumn<GcCause>, UniqueSortableColumn {

	private static final int VERSION = 1;

	public GcCauseColumn() {
		super(1);
	}

	@Override
	public void fromList(final List<GcCause> list) {
		int nrOfRows = list.size();
		
		long[][] value = setNrOfRows(nrOfRows);

		value[0] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			// The cause is stored as the code GcCause.get returns for it.
			value[0][i] = GcCause.get(list.get(i));
		}
		convertColumnIfPossible(0);
	}

	public GcCause get(final int index) {
		// The stored long is narrowed to int and passed to the int overload, reversing the mapping
		// used in fromList.
		return GcCause.get((int) getValue(0, index));
	}

	public int[] sortUnique(final int[] initialOrder, final int nrOfThreads) {
		// Sorts the single code column ascending, passing the initial order and thread count
		// through.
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
