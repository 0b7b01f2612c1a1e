/*
 * Stores a list of network operation statistics in eight parallel long columns held by the base
 * class, one column per counter. fromList splits each NetworkOperations into the eight columns,
 * and get rebuilds one from the values in a row. read and write carry a version number followed by
 * the base-class columns. The per-column getters return views over the stored data. The derived
 * getters compute ratios row by row into a new one-column table on each call.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.net.NetworkOperations;
import com.sap.jvm.profiling.snapshot.net.NetworkOperationsColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;

import java.io.IOException;
import java.util.List;

public class NetworkOperationsColumnImpl extends LongColumnBase
		                                 implements SerializableColumn<NetworkOperations>, NetworkOperationsColumn {
	@SuppressWarnings("unused")
	private static final long INVALID = 0l;

	private static final int VERSION = 1;
	
	/**
	 * Index of each counter inside the base-class table; NR_OF_COLUMNS must stay one past the
	 * highest index because it sizes the table in the constructor.
	 */
	private static final int OPEN_COUNTS_COLUMN       = 0;
	private static final int CLOSE_COUNTS_COLUMN      = 1;
	private static final int READ_OPERATIONS_COLUMN   = 2;
	private static final int WRITE_OPERATIONS_COLUMN  = 3;
	private static final int READ_TIME_COLUMN         = 4;
	private static final int WRITE_TIME_COLUMN        = 5;
	private static final int READ_BYTES_COLUMN        = 6;
	private static final int WRITTEN_BYTES_COLUMN     = 7;
	private static final int NR_OF_COLUMNS            = 8;
	
	/**
	 * Each view pairs this table with one column index, so reading through a view reads the live
	 * data of that column here.
	 */
	private final LongValueColumnImpl openCountsColumn      = new LongValueColumnImpl(this, OPEN_COUNTS_COLUMN);
	private final LongValueColumnImpl closeCountsColumn     = new LongValueColumnImpl(this, CLOSE_COUNTS_COLUMN);
	private final LongValueColumnImpl readOperationsColumn  = new LongValueColumnImpl(this, READ_OPERATIONS_COLUMN);
	private final LongValueColumnImpl writeOperationsColumn = new LongValueColumnImpl(this, WRITE_OPERATIONS_COLUMN);
	private final LongValueColumnImpl readTimeColumn        = new LongValueColumnImpl(this, READ_TIME_COLUMN);
	private final LongValueColumnImpl writeTimeColumn       = new LongValueColumnImpl(this, WRITE_TIME_COLUMN);
	private final LongValueColumnImpl readBytesColumn       = new LongValueColumnImpl(this, READ_BYTES_COLUMN);
	private final LongValueColumnImpl writtenBytesColumn    = new LongValueColumnImpl(this, WRITTEN_BYTES_COLUMN);
	
	public NetworkOperationsColumnImpl() {
		super(NR_OF_COLUMNS);
		
	}

	@Override
	public void fromList(List<NetworkOperations> list) {
		int nrOfRows = list.size();
		// The base class sizes the table for the row count and returns its backing array, which is
		// then filled one column at a time.
		long[][] values = setNrOfRows(nrOfRows);
		
		values[OPEN_COUNTS_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			values[OPEN_COUNTS_COLUMN][i] = list.get(i).getOpenCount();
		}
		// Each column is offered to the base class for conversion only after all of its rows are
		// written.
		convertColumnIfPossible(OPEN_COUNTS_COLUMN);
		
		values[CLOSE_COUNTS_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			values[CLOSE_COUNTS_COLUMN][i] = list.get(i).getCloseCount();
		}
		convertColumnIfPossible(CLOSE_COUNTS_COLUMN);
		
		values[READ_OPERATIONS_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			values[READ_OPERATIONS_COLUMN][i] = list.get(i).getReadOperations();
		}
		convertColumnIfPossible(READ_OPERATIONS_COLUMN);
		
		values[WRITE_OPERATIONS_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			values[WRITE_OPERATIONS_COLUMN][i] = list.get(i).getWriteOperations();
		}
		convertColumnIfPossible(WRITE_OPERATIONS_COLUMN);
		
		values[READ_TIME_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			values[READ_TIME_COLUMN][i] = list.get(i).getReadTime();
		}
		convertColumnIfPossible(READ_TIME_COLUMN);
		
		values[WRITE_TIME_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			values[WRITE_TIME_COLUMN][i] = list.get(i).getWriteTime();
		}
		convertColumnIfPossible(WRITE_TIME_COLUMN);
		
		values[READ_BYTES_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			values[READ_BYTES_COLUMN][i] = list.get(i).getReadBytes();
		}
		convertColumnIfPossible(READ_BYTES_COLUMN);
		
		values[WRITTEN_BYTES_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			values[WRITTEN_BYTES_COLUMN][i] = list.get(i).getWrittenBytes();
		}
		convertColumnIfPossible(WRITTEN_BYTES_COLUMN);
	}

	@Override
	public NetworkOperations get(int index) {
		// The constructor arguments come in the order open, close, read bytes, written bytes, read
		// time, write time, read ops, write ops. This differs from the column index order, so any
		// change to either order must keep the pairs matched.
		return new NetworkOperations(getValue(OPEN_COUNTS_COLUMN, index),     getValue(CLOSE_COUNTS_COLUMN,     index),
		                             getValue(READ_BYTES_COLUMN, index),      getValue(WRITTEN_BYTES_COLUMN,    index),
		                             getValue(READ_TIME_COLUMN,        index),      getValue(WRITE_TIME_COLUMN,       index),
		                             getValue(READ_OPERATIONS_COLUMN,  index),      getValue(WRITE_OPERATIONS_COLUMN, index));
	}

	@Override
	public void read(ResourceReader in, ProgressReporter reporter) throws IOException {
		// The version is checked before the columns are read, matching the order that write uses.
		in.readVersion(VERSION);
		readColumns(in, reporter);
	}

	@Override
	public void write(ResourceWriter out, ProgressReporter reporter) throws IOException {
		out.writeVersion(VERSION);
		writeColumns(out, reporter);
	}

	@Override
	public LongValueColumn getCloseCountColumn() {
		return this.closeCountsColumn;
	}

	@Override
	public LongValueColumn getOpenCountColumn() {
		return this.openCountsColumn;
	}

	@Override
	public LongValueColumn getReadBytesColumn() {
		return this.readBytesColumn;
	}

	@Override
	public LongValueColumn getReadOperationsColumn() {
		return this.readOperationsColumn;
	}

	@Override
	public LongValueColumn getReadTimeColumn() {
		return this.readTimeColumn;
	}

	@Override
	public LongValueColumn getWriteOperationsColumn() {
		return this.writeOperationsColumn;
	}

	@Override
	public LongValueColumn getWriteTimeColumn() {
		return this.writeTimeColumn;
	}

	@Override
	public LongValueColumn getWrittenBytesColumn() {
		return this.writtenBytesColumn;
	}

	@Override
	public LongValueColumn getReadBytesPerOperationColumn() {
		// A fresh one-column table is built on every call, so the result is a snapshot and does
		// not track later changes to this column.
		LongColumnBase column = new LongColumnBase(1);
		int             nrOfRows   = size();
		
		long[][] values = column.setNrOfRows(nrOfRows);
		
		values[0] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			long readOperations = getValue(READ_OPERATIONS_COLUMN, i);
			// A row with no read operations yields 0 instead of dividing by zero. Otherwise the
			// division is integer division, so 10 bytes over 3 operations gives 3.
			values[0][i] = readOperations == 0 ? 0 : getValue(READ_BYTES_COLUMN, i) / readOperations;
		}
		column.convertColumnIfPossible(0);
		
		return new LongValueColumnImpl(column, 0);
	}

	@Override
	public LongValueColumn getReadTroughputColumn() {
		LongColumnBase column = new LongColumnBase(1);
		int             nrOfRows   = size();
		
		long[][] values = column.setNrOfRows(nrOfRows);
		
		values[0] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			long readTime = getValue(READ_TIME_COLUMN, i);
			// The multiply is done in double and then truncated to long. For example, 500 bytes
			// with a read time of 250000000 gives 500 * 1e9 / 2.5e8 = 2000, and a read time of 0
			// gives 0.
			values[0][i] = readTime == 0 ? 0 : (long) (getValue(READ_BYTES_COLUMN, i) * 1000000000d / readTime);
		}
		column.convertColumnIfPossible(0);
		
		return new LongValueColumnImpl(column, 0);
	}

	@Override
	public LongValueColumn getTimePerReadOperationColumn() {
		LongColumnBase column = new LongColumnBase(1);
		int             nrOfRows   = size();
		
		long[][] values = column.setNrOfRows(nrOfRows);
		
		values[0] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			long readOperations = getValue(READ_OPERATIONS_COLUMN, i);
			// Average read time per operation, truncated by integer division; zero operations give
			// 0.
			values[0][i] = readOperations == 0 ? 0 : getValue(READ_TIME_COLUMN, i) / readOperations;
		}
		column.convertColumnIfPossible(0);
		
		return new LongValueColumnImpl(column, 0);
	}

	@Override
	public LongValueColumn getTimePerWriteOperationColumn() {
		LongColumnBase column = new LongColumnBase(1);
		int             nrOfRows   = size();
		
		long[][] values = column.setNrOfRows(nrOfRows);
		
		values[0] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			long writeOperations = getValue(WRITE_OPERATIONS_COLUMN, i);
			// Average write time per operation, truncated by integer division; zero operations
			// give 0.
			values[0][i] = writeOperations == 0 ? 0 : getValue(WRITE_TIME_COLUMN, i) / writeOperations;
		}
		column.convertColumnIfPossible(0);
		
		return new LongValueColumnImpl(column, 0);
	}

	@Override
	public LongValueColumn getWriteThroughputColumn() {
		LongColumnBase column = new LongColumnBase(1);
		int             nrOfRows   = size();
		
		long[][] values = column.setNrOfRows(nrOfRows);
		
		values[0] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			long writeTime = getValue(WRITE_TIME_COLUMN, i);
			// Same scaling as the read throughput: written bytes times 1e9 over write time,
			// computed in double and truncated, with 0 when the write time is 0.
			values[0][i] = writeTime == 0 ? 0 : (long) (getValue(WRITTEN_BYTES_COLUMN, i) * 1000000000d / writeTime);
		}
		column.convertColumnIfPossible(0);
		
		return new LongValueColumnImpl(column, 0);
	}

	@Override
	public LongValueColumn getWrittenBytesPerOperationColumn() {
		LongColumnBase column = new LongColumnBase(1);
		int             nrOfRows   = size();
		
		long[][] values = column.setNrOfRows(nrOfRows);
		
		values[0] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			long writeOperations = getValue(WRITE_OPERATIONS_COLUMN, i);
			// Written bytes per write operation by integer division; zero operations give 0.
			values[0][i] = writeOperations == 0 ? 0 : getValue(WRITTEN_BYTES_COLUMN, i) / writeOperations;
		}
		column.convertColumnIfPossible(0);
		
		return new LongValueColumnImpl(column, 0);
	}
}
