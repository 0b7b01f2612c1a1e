/*
 * Stores a list of CPU and elapsed time pairs as two long columns: elapsed time at index 0 and CPU
 * time at index 1. fromList fills each column from the list and passes it to
 * convertColumnIfPossible. get rebuilds a pair through CpuAndElapsedTime.create. read and write
 * use version 2 around the base columns, so the version checked on read matches the one written.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.mpt.CpuAndElapsedTime;
import com.sap.jvm.profiling.snapshot.mpt.CpuAndElapsedTimeColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;

import java.io.IOException;
import java.util.List;

public class CpuAndElapsedTimeColumnImpl extends LongColumnBase implements CpuAndElapsedTimeColumn, SerializableColumn<CpuAndElapsedTime> {

	private static final int VERSION = 2;
	/**
	 * Elapsed time is column 0 and CPU time column 1, the reverse of the order in which create
	 * takes them.
	 */
	private static int ELAPSED_TIME_COLUMN = 0;
	private static int CPUI_TIME_COLUMN = 1;

	/**
	 * Views are bound by column index, so their declaration order does not matter.
	 */
	private final LongValueColumnImpl cpuTimeColumn = new LongValueColumnImpl(this, CPUI_TIME_COLUMN);
	private final LongValueColumnImpl elapsedTimeColumn = new LongValueColumnImpl(this, ELAPSED_TIME_COLUMN);

	public CpuAndElapsedTimeColumnImpl() {
		super(2);
	}

	@Override
	public void fromList(List<CpuAndElapsedTime> list) {
		int nrOfRows = list.size();
		
		long[][] value = setNrOfRows(nrOfRows);

		// Each column array is filled completely before its index is passed to
		// convertColumnIfPossible; an empty list gives zero-length arrays.
		value[ELAPSED_TIME_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			value[ELAPSED_TIME_COLUMN][i] = list.get(i).getElapsedTime();
		}
		convertColumnIfPossible(ELAPSED_TIME_COLUMN);

		value[CPUI_TIME_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			value[CPUI_TIME_COLUMN][i] = list.get(i).getCpuTime();
		}
		convertColumnIfPossible(CPUI_TIME_COLUMN);
	}

	public CpuAndElapsedTime get(final int index) {
		// CPU time goes first: a row with elapsed 500 and CPU 300 becomes
		// CpuAndElapsedTime.create(300, 500).
		return CpuAndElapsedTime.create(getValue(CPUI_TIME_COLUMN, index), getValue(ELAPSED_TIME_COLUMN, index));
	}

	// =========================================================================
	// Reading and writing
	// =========================================================================

	public void read(final ResourceReader reader, final ProgressReporter reporter) throws IOException {
		// Reads the version and then the base columns, mirroring write.
		reader.readVersion(VERSION);

		readColumns(reader, reporter);
	}

	public void write(final ResourceWriter writer, final ProgressReporter reporter) throws IOException {
		writer.writeVersion(VERSION);

		writeColumns(writer, reporter);
	}

	// =========================================================================
	// Columns
	// =========================================================================

	public LongValueColumn getCpuTimeColumn() {
		return cpuTimeColumn;
	}

	public LongValueColumn getElapsedTimeColumn() {
		return elapsedTimeColumn;
	}
}
