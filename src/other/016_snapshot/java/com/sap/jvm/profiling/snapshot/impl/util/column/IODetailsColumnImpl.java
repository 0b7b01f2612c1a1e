/*
 * Stores a list of IODetails as five long columns inside the inherited base plus two separate UTF8
 * string columns for thread names. fromList splits each IODetails into these columns, and get
 * rebuilds one IODetails from a row index. The five index constants tie each long field to its
 * slot, and the typed long views handed out by the getters are built from the same indexes.
 * Serialization writes the version, then the long columns, then the opening and closing name
 * columns, and read expects that same order.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.io.IODetails;
import com.sap.jvm.profiling.snapshot.io.IODetailsColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongColumnBase;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumnImpl;

import java.io.IOException;
import java.util.List;

/**
 * A column-based implementation for the {@link IODetailsColumn} interface.
 */
public class IODetailsColumnImpl extends LongColumnBase implements SerializableColumn<IODetails>, IODetailsColumn {

	/**
	 * Serialization Version
	 */
	private static final int VERSION = 1;

	/**
	 * Slot indexes 0 to 4 cover the long fields; they must stay below NR_OF_COLUMNS.
	 */
	private static final int FD_COLUMN = 0;

	private static final int OPEN_TIMESTAMP_COLUMN = 1;

	private static final int OPENING_THREAD_ID_COLUMN = 2;

	private static final int CLOSE_TIMESTAMP_COLUMN = 3;

	private static final int CLOSING_THREAD_ID_COLUMN = 4;

	/**
	 * Counts only the long slots, because thread names live in their own columns.
	 */
	private static final int NR_OF_COLUMNS = 5;

	/**
	 * The typed long views are built from this base and their slot index.
	 */
	private final LongValueColumnImpl fdColumn = new LongValueColumnImpl(this, FD_COLUMN);

	private final LongValueColumnImpl openTimestampColumn = new LongValueColumnImpl(this,
			OPEN_TIMESTAMP_COLUMN);

	private final LongValueColumnImpl closeTimestampColumn = new LongValueColumnImpl(this,
			CLOSE_TIMESTAMP_COLUMN);

	private final LongValueColumnImpl openingThreadIdColumn = new LongValueColumnImpl(this,
			OPENING_THREAD_ID_COLUMN);

	private final UTF8StringColumn openingThreadNameColumn;

	private final LongValueColumnImpl closingThreadIdColumn = new LongValueColumnImpl(this,
			CLOSING_THREAD_ID_COLUMN);

	private final UTF8StringColumn closingThreadNameColumn;

	/**
	 * Default constructor
	 */
	public IODetailsColumnImpl() {
		super(NR_OF_COLUMNS);
		openingThreadNameColumn = new UTF8StringColumn();
		closingThreadNameColumn = new UTF8StringColumn();
	}

	@Override
	public void fromList(List<IODetails> list) {
		int nrOfRows = list.size();
		// setNrOfRows returns the slot array, which is filled one field at a time below.
		long values[][] = setNrOfRows(nrOfRows);
		
		//FD column
		values[FD_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			values[FD_COLUMN][i] = list.get(i).getFd();
		}
		// Called after each slot's array is fully filled, for every long field.
		convertColumnIfPossible(FD_COLUMN);
		// opening timestamps
		values[OPEN_TIMESTAMP_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			values[OPEN_TIMESTAMP_COLUMN][i] = list.get(i).getOpenTimestamp();
		}
		convertColumnIfPossible(OPEN_TIMESTAMP_COLUMN);
		// opening thread ids
		values[OPENING_THREAD_ID_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			values[OPENING_THREAD_ID_COLUMN][i] = list.get(i).getOpeningThreadId();
		}
		convertColumnIfPossible(OPENING_THREAD_ID_COLUMN);
		// closing timestamps
		values[CLOSE_TIMESTAMP_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			values[CLOSE_TIMESTAMP_COLUMN][i] = list.get(i).getCloseTimestamp();
		}
		convertColumnIfPossible(CLOSE_TIMESTAMP_COLUMN);
		// closing ids
		values[CLOSING_THREAD_ID_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			values[CLOSING_THREAD_ID_COLUMN][i] = list.get(i).getClosingThreadId();
		}
		convertColumnIfPossible(CLOSING_THREAD_ID_COLUMN);
		// Strings
		UTF8String[] openingNames = new UTF8String[nrOfRows];
		UTF8String[] closingNames = new UTF8String[nrOfRows];
		// Both name arrays are filled in one pass so row i in each matches row i of the long
		// columns.
		for (int i = 0; i < nrOfRows; i++) {
			openingNames[i] = list.get(i).getOpeningThreadName();
			closingNames[i] = list.get(i).getClosingThreadName();
		}
		openingThreadNameColumn.setList(openingNames);
		closingThreadNameColumn.setList(closingNames);
	}

	@Override
	public IODetails get(int index) {
		// The arguments follow the IODetails constructor order: fd, open timestamp, opening thread
		// id and name, then close timestamp, closing thread id and name.
		return new IODetails(getValue(FD_COLUMN, index),
				getValue(OPEN_TIMESTAMP_COLUMN, index),
				getValue(OPENING_THREAD_ID_COLUMN, index),
				openingThreadNameColumn.get(index),
				getValue(CLOSE_TIMESTAMP_COLUMN, index),
				getValue(CLOSING_THREAD_ID_COLUMN, index),
				closingThreadNameColumn.get(index));
	}

	@Override
	public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
		// Must mirror write: version, long columns, opening names, closing names.
		reader.readVersion(VERSION);
		readColumns(reader, reporter);
		openingThreadNameColumn.read(reader, reporter);
		closingThreadNameColumn.read(reader, reporter);
	}

	@Override
	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
		writer.writeVersion(VERSION);
		writeColumns(writer, reporter);
		openingThreadNameColumn.write(writer, reporter);
		closingThreadNameColumn.write(writer, reporter);
	}

	@Override
	public long getWork(int size) {
		// Counts the opening name column's work twice, standing in for both name columns; for
		// example, if it reports 10 for a size, this adds 20 to the base work.
		return super.getWork(size) + 2L * openingThreadNameColumn.getWork(size);
	}

	@Override
	public LongValueColumn getCloseTimestampColumn() {
		return closeTimestampColumn;
	}

	@Override
	public LongValueColumn getClosingThreadIdColumn() {
		return closingThreadIdColumn;
	}

	@Override
	public UTF8StringColumn getClosingThreadNameColumn() {
		return closingThreadNameColumn;
	}

	@Override
	public LongValueColumn getFdColumn() {
		return fdColumn;
	}

	@Override
	public LongValueColumn getOpenTimestampColumn() {
		return openTimestampColumn;
	}

	@Override
	public LongValueColumn getOpeningThreadIdColumn() {
		return openingThreadIdColumn;
	}

	@Override
	public UTF8StringColumn getOpeningThreadNameColumn() {
		return openingThreadNameColumn;
	}

}
