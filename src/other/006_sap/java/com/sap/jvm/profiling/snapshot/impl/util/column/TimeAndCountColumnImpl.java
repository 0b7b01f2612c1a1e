/*
 * Stores a list of TimeAndCount rows as two long columns in this LongColumnBase, duration in
 * column 0 and count in column 1. fromList fills both columns, and get rebuilds a TimeAndCount
 * from the two values stored at one row. read and write move the columns through a resource stream
 * behind a version number. The time and count views returned by the getters are bound to this same
 * base by column index.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCountColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongColumnBase;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumnImpl;

import java.io.IOException;
import java.util.List;

public class TimeAndCountColumnImpl extends LongColumnBase implements
		SerializableColumn<TimeAndCount>, TimeAndCountColumn {
	/**
	 * Written ahead of the columns and passed to the reader on read, so this number and the stored
	 * column layout go together.
	 */
	private static final int VERSION = 0;
	private static final int TIME_COLUMN = 0;
	private static final int COUNT_COLUMN = 1;
	private static final int NR_OF_COLUMNS = 2;

	private final LongValueColumnImpl timeColumn = new LongValueColumnImpl(
			this, TIME_COLUMN);
	private final LongValueColumnImpl countColumn = new LongValueColumnImpl(
			this, COUNT_COLUMN);

	public TimeAndCountColumnImpl() {
		super(NR_OF_COLUMNS);
	}

	/**
	 * Each column is filled completely and passed to convertColumnIfPossible before the next one
	 * is built; an empty list gives zero-length columns.
	 */
	@Override
	public void fromList(List<TimeAndCount> list) {
		final int nrOfRows = list.size();
		long[][] values = setNrOfRows(nrOfRows);

		values[TIME_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; ++i) {
			values[TIME_COLUMN][i] = list.get(i).getDuration();
		}
		convertColumnIfPossible(TIME_COLUMN);

		values[COUNT_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; ++i) {
			values[COUNT_COLUMN][i] = list.get(i).getCount();
		}
		convertColumnIfPossible(COUNT_COLUMN);
	}

	/**
	 * Builds a new TimeAndCount on each call from the two stored values; range checks on the
	 * index, if any, are left to getValue.
	 */
	@Override
	public TimeAndCount get(int index) {
		return new TimeAndCount(getValue(TIME_COLUMN, index),
				getValue(COUNT_COLUMN, index));
	}

	@Override
	public void read(ResourceReader reader, ProgressReporter reporter)
			throws IOException {
		// The version is read first and the columns after it, the same order write uses.
		reader.readVersion(VERSION);
		readColumns(reader, reporter);
	}

	@Override
	public void write(ResourceWriter writer, ProgressReporter reporter)
			throws IOException {
		writer.writeVersion(VERSION);
		writeColumns(writer, reporter);
	}

	@Override
	public LongValueColumn getCountColumn() {
		return countColumn;
	}

	@Override
	public LongValueColumn getTimeColumn() {
		return timeColumn;
	}
}
