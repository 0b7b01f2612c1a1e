/*
 * Stores I/O detail records column by column. Five long values per row (descriptor, open and close
 * timestamps, opening and closing thread ids) live in the inherited long storage, and the opening
 * and closing thread names in two separate UTF-8 string columns. fromList fills all seven columns
 * from a record list, and get rebuilds the record at a row. write emits a version, the long
 * columns, then the opening and the closing names, and read consumes them in that order. The typed
 * accessors hand out views that read the shared long storage by column index.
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

public class IODetailsColumnImpl extends LongColumnBase implements
		SerializableColumn<IODetails>, IODetailsColumn {
	private final static int VERSION = 1;
	
	/**
	 * Base column indexes; each constant fixes the slot that fromList writes, get reads and the
	 * matching view wraps.
	 */
	private static final int FD_COLUMN = 0;
	private static final int OPEN_TIMESTAMP_COLUMN = 1;
	private static final int OPENING_THREAD_ID_COLUMN = 2;
	private static final int CLOSE_TIMESTAMP_COLUMN = 3;
	private static final int CLOSING_THREAD_ID_COLUMN = 4;
	
	
	/**
	 * Must equal the number of index constants above, since the base allocates this many long
	 * columns.
	 */
	private static final int NR_OF_COLUMNS = 5;
	
	/**
	 * Views are bound to this object's storage by index, so they see whatever fromList or read
	 * later puts there; only the constant passed matters, not field order.
	 */
	private final LongValueColumnImpl fdColumn = new LongValueColumnImpl(this, FD_COLUMN);
	private final LongValueColumnImpl openTimestampColumn = new LongValueColumnImpl(this, OPEN_TIMESTAMP_COLUMN);
	private final LongValueColumnImpl closeTimestampColumn = new LongValueColumnImpl(this, CLOSE_TIMESTAMP_COLUMN);
	private final LongValueColumnImpl openingThreadIdColumn = new LongValueColumnImpl(this, OPENING_THREAD_ID_COLUMN);
	/**
	 * Thread names live outside the long storage and are read and written after it.
	 */
	private final UTF8StringColumn openingThreadNameColumn;
	private final LongValueColumnImpl closingThreadIdColumn = new LongValueColumnImpl(this, CLOSING_THREAD_ID_COLUMN);
	private final UTF8StringColumn closingThreadNameColumn;
	
	public IODetailsColumnImpl() {
		super(NR_OF_COLUMNS);		
		openingThreadNameColumn = new UTF8StringColumn();
		closingThreadNameColumn = new UTF8StringColumn();		
	}

	@Override
	public void fromList(List<IODetails> list) {
		int nrOfRows = list.size();
		
		// values[0] to values[4] use literal indexes equal to the matching constants, e.g. 2 is
		// OPENING_THREAD_ID_COLUMN.
		long[][] values = this.setNrOfRows(nrOfRows);
		
		values[0] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++)
		    values[0][i] = list.get(i).getFd();
		// Called once this column is complete, so the base sees all of its values.
		convertColumnIfPossible(0);		
		
		values[1] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++)
		    values[1][i] = list.get(i).getOpenTimestamp();
		convertColumnIfPossible(1);		
		
		values[2] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++)
			values[2][i] = list.get(i).getOpeningThreadId();
		convertColumnIfPossible(2);
				
		values[3] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++)
			values[3][i] = list.get(i).getCloseTimestamp();
		convertColumnIfPossible(3);
				
		values[4] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++)
			values[4][i] = list.get(i).getClosingThreadId();
		convertColumnIfPossible(4);
		
		UTF8String[] openingNames = new UTF8String[nrOfRows];
		UTF8String[] closingNames = new UTF8String[nrOfRows];
		// Both name arrays are filled in one pass, keeping row i aligned with row i of the long
		// columns.
		for(int i=0; i<nrOfRows; i++) {
			openingNames[i] = list.get(i).getOpeningThreadName();
			closingNames[i] = list.get(i).getClosingThreadName();				
		}
		openingThreadNameColumn.setList(openingNames);
		closingThreadNameColumn.setList(closingNames);

	}

	@Override
	public IODetails get(int index) {
		// Arguments follow the IODetails constructor order, not column index order: each name
		// comes right after its thread id.
		return new IODetails(
			getValue(FD_COLUMN, index),
			getValue(OPEN_TIMESTAMP_COLUMN, index),
			getValue(OPENING_THREAD_ID_COLUMN, index),
			openingThreadNameColumn.get(index),
			getValue(CLOSE_TIMESTAMP_COLUMN, index),
			getValue(CLOSING_THREAD_ID_COLUMN, index),
			closingThreadNameColumn.get(index));
	}

	@Override
	public void read(ResourceReader reader, ProgressReporter reporter)
			throws IOException {
		reader.readVersion(VERSION);
		readColumns(reader, reporter);
		// Names are read after the long columns, opening before closing, mirroring write.
		openingThreadNameColumn.read(reader, reporter);
		closingThreadNameColumn.read(reader, reporter);
	}

	@Override
	public void write(ResourceWriter writer, ProgressReporter reporter)
			throws IOException {
		writer.writeVersion(VERSION);
		writeColumns(writer, reporter);
		openingThreadNameColumn.write(writer, reporter);
		closingThreadNameColumn.write(writer, reporter);
	}
	
	@Override
	public long getWork(int size) {
		// Doubles the opening-name column's work to cover both name columns and adds it to the
		// base estimate.
		return super.getWork(size) + 2 * openingThreadNameColumn.getWork(size);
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
