/*
 * Holds a list of I/O detail records column by column, so each field of every record sits in its
 * own column rather than in a separate object per record. The file descriptor, open and close
 * timestamps and opening and closing thread ids go into five long columns kept by LongColumnBase.
 * The opening and closing thread names go into two separate UTF8StringColumn objects. fromList
 * fills all seven columns from a list, and get rebuilds one IODetails from row index. read and
 * write stream a version number, then the long columns, then the two name columns, in one fixed
 * order that both sides share.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.io.IODetails;
import com.sap.jvm.profiling.snapshot.io.IODetailsColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;

import java.io.IOException;
import java.util.List;

public class IODetailsColumnImpl extends LongColumnBase implements SerializableColumn<IODetails>, IODetailsColumn {

	private static final int VERSION = 1;
	private static final int FD_COLUMN = 0;
	private static final int OPEN_TIMESTAMP_COLUMN = 1;
	private static final int OPENING_THREAD_ID_COLUMN = 2;
	private static final int CLOSE_TIMESTAMP_COLUMN = 3;
	private static final int CLOSING_THREAD_ID_COLUMN = 4;
	/**
	 * Counts only the five long columns held by the base; the two thread-name columns are separate
	 * objects and take no index here.
	 */
	private static final int NR_OF_COLUMNS = 5;

	/**
	 * Each view is bound to this object and one column constant, so the order in which these
	 * fields are declared has no effect on which data a view sees.
	 */
	private final LongValueColumnImpl fdColumn = new LongValueColumnImpl(this, FD_COLUMN);
	private final LongValueColumnImpl openTimestampColumn = new LongValueColumnImpl(this, OPEN_TIMESTAMP_COLUMN);
	private final LongValueColumnImpl closeTimestampColumn = new LongValueColumnImpl(this, CLOSE_TIMESTAMP_COLUMN);
	private final LongValueColumnImpl openingThreadIdColumn = new LongValueColumnImpl(this, OPENING_THREAD_ID_COLUMN);
	/**
	 * Thread names are kept outside the long columns, filled at the end of fromList and serialized
	 * after them.
	 */
	private final UTF8StringColumn openingThreadNameColumn = new UTF8StringColumn();
	private final LongValueColumnImpl closingThreadIdColumn = new LongValueColumnImpl(this, CLOSING_THREAD_ID_COLUMN);
	private final UTF8StringColumn closingThreadNameColumn = new UTF8StringColumn();

	public IODetailsColumnImpl() {
		super(NR_OF_COLUMNS);
	}

	@Override
	public void fromList(List<IODetails> list) {
		int nrOfRows = list.size();
		
		// setNrOfRows returns the column slots that the loops below fill; each slot gets a fresh
		// array of nrOfRows longs, so an empty list gives zero-length arrays and loops that never
		// run.
		long[][] values = setNrOfRows(nrOfRows);

		values[FD_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			values[FD_COLUMN][i] = list.get(i).getFd();
		}
		// Each column is filled completely before convertColumnIfPossible is called with its
		// index, so that call sees every value of the column.
		convertColumnIfPossible(FD_COLUMN);

		values[OPEN_TIMESTAMP_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			values[OPEN_TIMESTAMP_COLUMN][i] = list.get(i).getOpenTimestamp();
		}
		convertColumnIfPossible(OPEN_TIMESTAMP_COLUMN);

		values[OPENING_THREAD_ID_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			values[OPENING_THREAD_ID_COLUMN][i] = list.get(i).getOpeningThreadId();
		}
		convertColumnIfPossible(OPENING_THREAD_ID_COLUMN);

		values[CLOSE_TIMESTAMP_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			values[CLOSE_TIMESTAMP_COLUMN][i] = list.get(i).getCloseTimestamp();
		}
		convertColumnIfPossible(CLOSE_TIMESTAMP_COLUMN);

		values[CLOSING_THREAD_ID_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			values[CLOSING_THREAD_ID_COLUMN][i] = list.get(i).getClosingThreadId();
		}
		convertColumnIfPossible(CLOSING_THREAD_ID_COLUMN);

		// Both name arrays are gathered in one pass, and entry i in each lines up with row i of
		// the long columns.
		UTF8String[] openingNames = new UTF8String[nrOfRows];
		UTF8String[] closingNames = new UTF8String[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			openingNames[i] = list.get(i).getOpeningThreadName();
			closingNames[i] = list.get(i).getClosingThreadName();
		}
		openingThreadNameColumn.setList(openingNames);
		closingThreadNameColumn.setList(closingNames);
	}

	public IODetails get(final int index) {
		// Arguments follow the IODetails constructor, not the column indices: fd, open time,
		// opening thread id and opening name come first, then close time, closing thread id and
		// closing name.
		return new IODetails(
				getValue(FD_COLUMN, index),
				getValue(OPEN_TIMESTAMP_COLUMN, index),
				getValue(OPENING_THREAD_ID_COLUMN, index),
				openingThreadNameColumn.get(index),
				getValue(CLOSE_TIMESTAMP_COLUMN, index),
				getValue(CLOSING_THREAD_ID_COLUMN, index),
				closingThreadNameColumn.get(index)
		);
	}

	// =========================================================================
	// Reading and writing
	// =========================================================================

	public void read(final ResourceReader reader, final ProgressReporter reporter) throws IOException {
		// The version is checked first, then sections are read in the same order write emits them:
		// long columns, opening names, closing names; swapping two steps would read one section's
		// bytes as another's.
		reader.readVersion(VERSION);

		readColumns(reader, reporter);
		openingThreadNameColumn.read(reader, reporter);
		closingThreadNameColumn.read(reader, reporter);
	}

	public void write(final ResourceWriter writer, final ProgressReporter reporter) throws IOException {
		writer.writeVersion(VERSION);

		writeColumns(writer, reporter);
		openingThreadNameColumn.write(writer, reporter);
		closingThreadNameColumn.write(writer, reporter);
	}

	@Override
	public long getWork(final int size) {
		// The closing-name column's work is taken to equal the opening-name column's, hence the
		// factor 2 added to the base columns' work.
		return super.getWork(size) + 2*openingThreadNameColumn.getWork(size);
	}

	// =========================================================================
	// Columns
	// =========================================================================

	public LongValueColumn getCloseTimestampColumn() {
		// The long getters return the index-bound views declared above, while the name getters
		// hand out the string column objects themselves.
		return closeTimestampColumn;
	}

	public LongValueColumn getClosingThreadIdColumn() {
		return closingThreadIdColumn;
	}

	public UTF8StringColumn getClosingThreadNameColumn() {
		return closingThreadNameColumn;
	}

	public LongValueColumn getFdColumn() {
		return fdColumn;
	}

	public LongValueColumn getOpenTimestampColumn() {
		return openTimestampColumn;
	}

	public LongValueColumn getOpeningThreadIdColumn() {
		return openingThreadIdColumn;
	}

	public UTF8StringColumn getOpeningThreadNameColumn() {
		return openingThreadNameColumn;
	}
}
