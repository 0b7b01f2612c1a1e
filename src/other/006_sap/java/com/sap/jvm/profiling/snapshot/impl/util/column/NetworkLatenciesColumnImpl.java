/*
 * Stores a list of NetworkLatencies records column by column as twelve long columns on top of
 * LongColumnBase, in three groups of min, max, sum and count. fromList splits the records into
 * columns, get(row) rebuilds one record, and read/write move the columns through a resource stream
 * after a version tag. Twelve LongValueColumnImpl views expose single columns by index, and the
 * average getters build a separate one-column table by dividing sum by count row by row. The
 * column index constants are what fromList, get, the views and the serialized layout share.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.net.NetworkLatencies;
import com.sap.jvm.profiling.snapshot.net.NetworkLatenciesColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongColumnBase;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumnImpl;

import java.io.IOException;
import java.util.List;

public class NetworkLatenciesColumnImpl extends LongColumnBase implements SerializableColumn<NetworkLatencies>, NetworkLatenciesColumn {

    @SuppressWarnings("unused")
	private static final long INVALID = 0;

	
	/**
	 * Passed to both writeVersion and readVersion, so a change to the column count or order should
	 * go with a change to this number.
	 */
	private static final int VERSION = 1;
	
	/**
	 * Column indices into the base storage, in groups of four (min, max, sum, count) per latency
	 * kind; they must stay within 0 to NR_OF_COLUMNS - 1 and keep the order that get passes to the
	 * NetworkLatencies constructor.
	 */
	private static final int MIN_READ_WRITE_LATENCY_COLUMN   = 0;
	private static final int MAX_READ_WRITE_LATENCY_COLUMN   = 1;
	private static final int READ_WRITE_LATENCY_SUM_COLUMN   = 2;
	private static final int READ_WRITE_LATENCY_COUNT_COLUMN = 3;

	private static final int MIN_WRITE_READ_LATENCY_COLUMN   = 4;
	private static final int MAX_WRITE_READ_LATENCY_COLUMN   = 5;
	private static final int WRITE_READ_LATENCY_SUM_COLUMN   = 6;
	private static final int WRITE_READ_LATENCY_COUNT_COLUMN = 7;

	private static final int MIN_DEFAULT_LATENCY_COLUMN   = 8;
	private static final int MAX_DEFAULT_LATENCY_COLUMN   = 9;
	private static final int DEFAULT_LATENCY_SUM_COLUMN   = 10;
	private static final int DEFAULT_LATENCY_COUNT_COLUMN  = 11;
	
	/**
	 * Must equal the number of index constants above, because the constructor sizes the base
	 * storage with it and every index must fall below it.
	 */
	private static final int NR_OF_COLUMNS = 12;
	
	
	/**
	 * Each view is bound to this object and a column index, not to a copy of the data, and is
	 * created once, so the getters below return the same instance on every call.
	 */
	private final LongValueColumnImpl minReadWriteLatencyColumn   = new LongValueColumnImpl(this, MIN_READ_WRITE_LATENCY_COLUMN   ); 
	private final LongValueColumnImpl maxReadWriteLatencyColumn   = new LongValueColumnImpl(this, MAX_READ_WRITE_LATENCY_COLUMN   ); 
	private final LongValueColumnImpl readWriteLatencySumColumn   = new LongValueColumnImpl(this, READ_WRITE_LATENCY_SUM_COLUMN   ); 
	private final LongValueColumnImpl readWriteLatencyCountColumn = new LongValueColumnImpl(this, READ_WRITE_LATENCY_COUNT_COLUMN ); 

	private final LongValueColumnImpl minWriteReadLatencyColumn   = new LongValueColumnImpl(this, MIN_WRITE_READ_LATENCY_COLUMN   ); 
	private final LongValueColumnImpl maxWriteReadLatencyColumn   = new LongValueColumnImpl(this, MAX_WRITE_READ_LATENCY_COLUMN   ); 
	private final LongValueColumnImpl writeReadLatencySumColumn   = new LongValueColumnImpl(this, WRITE_READ_LATENCY_SUM_COLUMN   ); 
	private final LongValueColumnImpl writeReadLatencyCountColumn = new LongValueColumnImpl(this, WRITE_READ_LATENCY_COUNT_COLUMN ); 

	private final LongValueColumnImpl minDefaultLatencyColumn   = new LongValueColumnImpl(this, MIN_DEFAULT_LATENCY_COLUMN   ); 
	private final LongValueColumnImpl maxDefaultLatencyColumn   = new LongValueColumnImpl(this, MAX_DEFAULT_LATENCY_COLUMN   ); 
	private final LongValueColumnImpl defaultLatencySumColumn   = new LongValueColumnImpl(this, DEFAULT_LATENCY_SUM_COLUMN   ); 
	private final LongValueColumnImpl defaultLatencyCountColumn = new LongValueColumnImpl(this, DEFAULT_LATENCY_COUNT_COLUMN ); 

	
	public NetworkLatenciesColumnImpl() {
		super(NR_OF_COLUMNS);
	}

	@Override
	public void fromList(List<NetworkLatencies> latencies) {
		int nrOfRows = latencies.size();
		// setNrOfRows returns the per-column array store for this object; each block below fills
		// one slot of it and getValue later reads from it.
		long[][] values = setNrOfRows(nrOfRows);
		int i;
		
		// Each column gets its own array and is filled in a separate pass over the list; an empty
		// list gives zero-length arrays and a table of size 0.
		values[MIN_READ_WRITE_LATENCY_COLUMN] = new long[nrOfRows];
		for(i = 0; i < nrOfRows; ++i) {
			values[MIN_READ_WRITE_LATENCY_COLUMN][i] = latencies.get(i).getMinReadWriteLatency();
		}
		// Called once per column, right after that column is complete, so the base class sees the
		// finished values for the index.
		convertColumnIfPossible(MIN_READ_WRITE_LATENCY_COLUMN);

		values[MAX_READ_WRITE_LATENCY_COLUMN] = new long[nrOfRows];
		for(i = 0; i < nrOfRows; ++i) {
			values[MAX_READ_WRITE_LATENCY_COLUMN][i] = latencies.get(i).getMaxReadWriteLatency();
		}
		convertColumnIfPossible(MAX_READ_WRITE_LATENCY_COLUMN);

		values[READ_WRITE_LATENCY_SUM_COLUMN] = new long[nrOfRows];
		for(i = 0; i < nrOfRows; ++i) {
			values[READ_WRITE_LATENCY_SUM_COLUMN][i] = latencies.get(i).getReadWriteLatencySum();
		}
		convertColumnIfPossible(READ_WRITE_LATENCY_SUM_COLUMN);

		values[READ_WRITE_LATENCY_COUNT_COLUMN] = new long[nrOfRows];
		for(i = 0; i < nrOfRows; ++i) {
			values[READ_WRITE_LATENCY_COUNT_COLUMN][i] = latencies.get(i).getReadWriteLatencyCount();
		}
		convertColumnIfPossible(READ_WRITE_LATENCY_COUNT_COLUMN);

		values[MIN_WRITE_READ_LATENCY_COLUMN] = new long[nrOfRows];
		for(i = 0; i < nrOfRows; ++i) {
			values[MIN_WRITE_READ_LATENCY_COLUMN][i] = latencies.get(i).getMinWriteReadLatency();
		}
		convertColumnIfPossible(MIN_WRITE_READ_LATENCY_COLUMN);

		values[MAX_WRITE_READ_LATENCY_COLUMN] = new long[nrOfRows];
		for(i = 0; i < nrOfRows; ++i) {
			values[MAX_WRITE_READ_LATENCY_COLUMN][i] = latencies.get(i).getMaxWriteReadLatency();
		}
		convertColumnIfPossible(MAX_WRITE_READ_LATENCY_COLUMN);

		values[WRITE_READ_LATENCY_SUM_COLUMN] = new long[nrOfRows];
		for(i = 0; i < nrOfRows; ++i) {
			values[WRITE_READ_LATENCY_SUM_COLUMN][i] = latencies.get(i).getWriteReadLatencySum();
		}
		convertColumnIfPossible(WRITE_READ_LATENCY_SUM_COLUMN);

		values[WRITE_READ_LATENCY_COUNT_COLUMN] = new long[nrOfRows];
		for(i = 0; i < nrOfRows; ++i) {
			values[WRITE_READ_LATENCY_COUNT_COLUMN][i] = latencies.get(i).getWriteReadLatencyCount();
		}
		convertColumnIfPossible(WRITE_READ_LATENCY_COUNT_COLUMN);

		values[MIN_DEFAULT_LATENCY_COLUMN] = new long[nrOfRows];
		for(i = 0; i < nrOfRows; ++i) {
			values[MIN_DEFAULT_LATENCY_COLUMN][i] = latencies.get(i).getMinDefaultLatency();
		}
		convertColumnIfPossible(MIN_DEFAULT_LATENCY_COLUMN);

		values[MAX_DEFAULT_LATENCY_COLUMN] = new long[nrOfRows];
		for(i = 0; i < nrOfRows; ++i) {
			values[MAX_DEFAULT_LATENCY_COLUMN][i] = latencies.get(i).getMaxDefaultLatency();
		}
		convertColumnIfPossible(MAX_DEFAULT_LATENCY_COLUMN);

		values[DEFAULT_LATENCY_SUM_COLUMN] = new long[nrOfRows];
		for(i = 0; i < nrOfRows; ++i) {
			values[DEFAULT_LATENCY_SUM_COLUMN][i] = latencies.get(i).getDefaultLatencySum();
		}
		convertColumnIfPossible(DEFAULT_LATENCY_SUM_COLUMN);

		values[DEFAULT_LATENCY_COUNT_COLUMN] = new long[nrOfRows];
		for(i = 0; i < nrOfRows; ++i) {
			values[DEFAULT_LATENCY_COUNT_COLUMN][i] = latencies.get(i).getDefaultLatencyCount();
		}
		convertColumnIfPossible(DEFAULT_LATENCY_COUNT_COLUMN);

	}

	@Override
	public NetworkLatencies get(int row) {
		// Builds a new record on every call; argument order is min, max, sum, count for
		// read-write, then write-read, then default, matching the constructor's parameter order.
		return new NetworkLatencies(getValue(MIN_READ_WRITE_LATENCY_COLUMN, row), 
									getValue(MAX_READ_WRITE_LATENCY_COLUMN, row), 
									getValue(READ_WRITE_LATENCY_SUM_COLUMN, row), 
									getValue(READ_WRITE_LATENCY_COUNT_COLUMN, row), 
									getValue(MIN_WRITE_READ_LATENCY_COLUMN, row), 
									getValue(MAX_WRITE_READ_LATENCY_COLUMN, row), 
									getValue(WRITE_READ_LATENCY_SUM_COLUMN, row), 
									getValue(WRITE_READ_LATENCY_COUNT_COLUMN, row), 
									getValue(MIN_DEFAULT_LATENCY_COLUMN, row), 
									getValue(MAX_DEFAULT_LATENCY_COLUMN, row), 
									getValue(DEFAULT_LATENCY_SUM_COLUMN, row), 
									getValue(DEFAULT_LATENCY_COUNT_COLUMN, row));
	}

	
	
	@Override
	public void read(ResourceReader in, ProgressReporter progressReporter) throws IOException {
		// The version tag is read before the columns, mirroring write, so both methods must keep
		// this order.
		in.readVersion(VERSION);
		readColumns(in, progressReporter);
	}

	@Override
	public void write(ResourceWriter out, ProgressReporter progressReporter) throws IOException {
		// Writes the version tag, then hands the columns to the base class; read expects exactly
		// this sequence.
		out.writeVersion(VERSION);
		writeColumns(out, progressReporter);
	}

	/**
	 * Returns the stored view, not a copy, for the column at MIN_READ_WRITE_LATENCY_COLUMN.
	 */
	@Override
	public LongValueColumn getMinReadWriteLatencyColumn() {
		return minReadWriteLatencyColumn;
	}

	@Override
	public LongValueColumn getMaxReadWriteLatencyColumn() {
		return maxReadWriteLatencyColumn;
	}

	@Override
	public LongValueColumn getReadWriteLatencySumColumn() {
		return readWriteLatencySumColumn;
	}

	@Override
	public LongValueColumn getReadWriteLatencyCountColumn() {
		return readWriteLatencyCountColumn;
	}

	/**
	 * Computes a fresh one-column table on every call by dividing sum by count per row; the result
	 * is a separate snapshot and does not follow later changes to this object.
	 */
	@Override
	public LongValueColumn getAverageReadWriteLatencyColumn() {
		LongColumnBase columnBase = new LongColumnBase(1);
		int nrOfRows = size();
		// The temporary base has a single column, so index 0 is the only slot to fill.
		long[][] values = columnBase.setNrOfRows(nrOfRows);
		values[0] = new long[nrOfRows];
		
		long count = 0;
		for(int row = 0; row < nrOfRows; ++row) {
			// A count of zero yields 0 instead of dividing, which would throw ArithmeticException
			// for long division.
			count = getValue(READ_WRITE_LATENCY_COUNT_COLUMN, row);
			// Integer division truncates: a sum of 10 over a count of 3 gives 3, and a sum of 2
			// over a count of 5 gives 0.
			values[0][row] = count == 0 ? 0 :
							  getValue(READ_WRITE_LATENCY_SUM_COLUMN, row) / count;
		}
		
		// The finished column is handed to convertColumnIfPossible before being wrapped, following
		// the same fill-then-convert order as fromList.
		columnBase.convertColumnIfPossible(0);
		return new LongValueColumnImpl(columnBase, 0);
	}

	@Override
	public LongValueColumn getMinWriteReadLatencyColumn() {
		return minWriteReadLatencyColumn;
	}

	@Override
	public LongValueColumn getMaxWriteReadLatencyColumn() {
		return maxWriteReadLatencyColumn;
	}

	@Override
	public LongValueColumn getWriteReadLatencySumColumn() {
		return writeReadLatencySumColumn;
	}

	@Override
	public LongValueColumn getWriteReadLatencyCountColumn() {
		return writeReadLatencyCountColumn;
	}

	/**
	 * Same algorithm as the read-write average, using the write-read sum and count columns.
	 */
	@Override
	public LongValueColumn getAverageWriteReadLatencyColumn() {
		LongColumnBase columnBase = new LongColumnBase(1);
		int nrOfRows = size();
		long[][] values = columnBase.setNrOfRows(nrOfRows);
		values[0] = new long[nrOfRows];
		
		long count = 0;
		for(int row = 0; row < nrOfRows; ++row) {
			count = getValue(WRITE_READ_LATENCY_COUNT_COLUMN, row);
			values[0][row] = count == 0 ? 0 :
							  getValue(WRITE_READ_LATENCY_SUM_COLUMN, row) / count;
		}
		
		columnBase.convertColumnIfPossible(0);
		return new LongValueColumnImpl(columnBase, 0);
	}

	@Override
	public LongValueColumn getMinDefaultLatencyColumn() {
		return minDefaultLatencyColumn;
	}

	@Override
	public LongValueColumn getMaxDefaultLatencyColumn() {
		return maxDefaultLatencyColumn;
	}

	@Override
	public LongValueColumn getDefaultLatencySumColumn() {
		return defaultLatencySumColumn;
	}

	@Override
	public LongValueColumn getDefaultLatencyCountColumn() {
		return defaultLatencyCountColumn;
	}

	/**
	 * Same algorithm as the read-write average, using the default sum and count columns; a row
	 * with count 0 again gives 0.
	 */
	@Override
	public LongValueColumn getAverageDefaultLatencyColumn() {
		LongColumnBase columnBase = new LongColumnBase(1);
		int nrOfRows = size();
		long[][] values = columnBase.setNrOfRows(nrOfRows);
		values[0] = new long[nrOfRows];
		
		long count = 0;
		for(int row = 0; row < nrOfRows; ++row) {
			count = getValue(DEFAULT_LATENCY_COUNT_COLUMN, row);
			values[0][row] = count == 0 ? 0 :
							  getValue(DEFAULT_LATENCY_SUM_COLUMN, row) / count;
		}
		
		columnBase.convertColumnIfPossible(0);
		return new LongValueColumnImpl(columnBase, 0);
	}
}
