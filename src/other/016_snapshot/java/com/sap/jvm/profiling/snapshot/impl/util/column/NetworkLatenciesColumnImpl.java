/*
 * Stores a sequence of NetworkLatencies rows column by column as twelve long columns in the
 * LongColumnBase storage. There are four columns (minimum, maximum, sum, count) for each of the
 * read-write, write-read and default latency groups. fromList copies each field across all rows
 * into its own column, and get rebuilds one NetworkLatencies from the twelve values at a row. read
 * and write place a version marker in front of the base class's column serialization. The
 * per-column LongValueColumnImpl views are made once in the constructor, while the average columns
 * are computed again on every request.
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
	/**
	 * Marks a zero count and is also the value stored as the average for such rows, so the
	 * division is skipped instead of throwing ArithmeticException.
	 */
	private static final long INVALID = 0l;
	/**
	 * Passed to writeVersion before the columns and to readVersion before reading them back.
	 */
	private static final int VERSION = 1;
	
	/**
	 * Slot indices into the base storage, grouped in fours as minimum, maximum, sum and count. get
	 * passes the values to the NetworkLatencies constructor in this same index order.
	 */
	private static final int MIN_READ_WRITE_LATENCY_COLUMN = 0;
	private static final int MAX_READ_WRITE_LATENCY_COLUMN = 1;
	private static final int READ_WRITE_LATENCY_SUM_COLUMN = 2;
	private static final int READ_WRITE_LATENCY_COUNT_COLUMN = 3;
	private static final int MIN_WRITE_READ_LATENCY_COLUMN = 4;
	private static final int MAX_WRITE_READ_LATENCY_COLUMN = 5;
	private static final int WRITE_READ_LATENCY_SUM_COLUMN = 6;
	private static final int WRITE_READ_LATENCY_COUNT_COLUMN = 7;
	private static final int MIN_DEFAULT_LATENCY_COLUMN = 8;
	private static final int MAX_DEFAULT_LATENCY_COLUMN = 9;
	private static final int DEFAULT_LATENCY_SUM_COLUMN = 10;
	private static final int DEFAULT_LATENCY_COUNT_COLUMN = 11;	
	
	/**
	 * Passed to the base constructor as the column count, so it must cover indices 0 through 11.
	 */
	private static final int NR_OF_COLUMNS = 12;
	
	/**
	 * Each view wraps this object plus one column index; the getters return these same instances
	 * on every call.
	 */
	private final LongValueColumnImpl minReadWriteLatencyColumn;
	private final LongValueColumnImpl maxReadWriteLatencyColumn;
	private final LongValueColumnImpl readWriteLatencySumColumn;
	private final LongValueColumnImpl readWriteLatencyCountColumn;
	
	private final LongValueColumnImpl minWriteReadLatencyColumn;
	private final LongValueColumnImpl maxWriteReadLatencyColumn;
	private final LongValueColumnImpl writeReadLatencySumColumn;
	private final LongValueColumnImpl writeReadLatencyCountColumn;
	
	private final LongValueColumnImpl minDefaultLatencyColumn;
	private final LongValueColumnImpl maxDefaultLatencyColumn;
	private final LongValueColumnImpl defaultLatencySumColumn;
	private final LongValueColumnImpl defaultLatencyCountColumn;
	
	/**
	 * Only the views are created here; the row data stays unset until fromList or read supplies
	 * it.
	 */
	public NetworkLatenciesColumnImpl() {
		super(NR_OF_COLUMNS);
		minReadWriteLatencyColumn = new LongValueColumnImpl(this, MIN_READ_WRITE_LATENCY_COLUMN);
		maxReadWriteLatencyColumn = new LongValueColumnImpl(this, MAX_READ_WRITE_LATENCY_COLUMN);
		readWriteLatencySumColumn = new LongValueColumnImpl(this, READ_WRITE_LATENCY_SUM_COLUMN);
		readWriteLatencyCountColumn = new LongValueColumnImpl(this, READ_WRITE_LATENCY_COUNT_COLUMN);
		
		minWriteReadLatencyColumn = new LongValueColumnImpl(this, MIN_WRITE_READ_LATENCY_COLUMN);
		maxWriteReadLatencyColumn = new LongValueColumnImpl(this, MAX_WRITE_READ_LATENCY_COLUMN);
		writeReadLatencySumColumn = new LongValueColumnImpl(this, WRITE_READ_LATENCY_SUM_COLUMN);
		writeReadLatencyCountColumn = new LongValueColumnImpl(this, WRITE_READ_LATENCY_COUNT_COLUMN);
		
		minDefaultLatencyColumn = new LongValueColumnImpl(this, MIN_DEFAULT_LATENCY_COLUMN);
		maxDefaultLatencyColumn = new LongValueColumnImpl(this, MAX_DEFAULT_LATENCY_COLUMN);
		defaultLatencySumColumn = new LongValueColumnImpl(this, DEFAULT_LATENCY_SUM_COLUMN);
		defaultLatencyCountColumn = new LongValueColumnImpl(this, DEFAULT_LATENCY_COUNT_COLUMN);		
	}	

	@Override
	public void fromList(List<NetworkLatencies> data) {
		// setNrOfRows hands back the base storage array, and each slot then receives its own
		// long[nrOfRows]. An empty list gives zero-length columns.
		int nrOfRows = data.size();
		long[][] dataStorage = setNrOfRows(nrOfRows);
		// Each column is filled for every row before convertColumnIfPossible is called on its
		// index. The other eleven blocks repeat this pattern for one getter each.
		dataStorage[MIN_READ_WRITE_LATENCY_COLUMN] = new long[nrOfRows];
		for(int i = 0; i < nrOfRows; ++i){
			dataStorage[MIN_READ_WRITE_LATENCY_COLUMN][i] = data.get(i).getMinReadWriteLatency();
		}
		
		convertColumnIfPossible(MIN_READ_WRITE_LATENCY_COLUMN);
		
		dataStorage[MAX_READ_WRITE_LATENCY_COLUMN] = new long[nrOfRows];
		for(int i = 0; i < nrOfRows; ++i){
			dataStorage[MAX_READ_WRITE_LATENCY_COLUMN][i] = data.get(i).getMaxReadWriteLatency();
		}
		
		convertColumnIfPossible(MAX_READ_WRITE_LATENCY_COLUMN);

		dataStorage[READ_WRITE_LATENCY_SUM_COLUMN] = new long[nrOfRows];
		for(int i = 0; i < nrOfRows; ++i){
			dataStorage[READ_WRITE_LATENCY_SUM_COLUMN][i] = data.get(i).getReadWriteLatencySum();
		}
		
		convertColumnIfPossible(READ_WRITE_LATENCY_SUM_COLUMN);

		dataStorage[READ_WRITE_LATENCY_COUNT_COLUMN] = new long[nrOfRows];
		for(int i = 0; i < nrOfRows; ++i){
			dataStorage[READ_WRITE_LATENCY_COUNT_COLUMN][i] = data.get(i).getReadWriteLatencyCount();
		}
		
		convertColumnIfPossible(READ_WRITE_LATENCY_COUNT_COLUMN);
		
		dataStorage[MIN_WRITE_READ_LATENCY_COLUMN] = new long[nrOfRows];
		for(int i = 0; i < nrOfRows; ++i){
			dataStorage[MIN_WRITE_READ_LATENCY_COLUMN][i] = data.get(i).getMinWriteReadLatency();
		}
		
		convertColumnIfPossible(MIN_WRITE_READ_LATENCY_COLUMN);
		
		dataStorage[MAX_WRITE_READ_LATENCY_COLUMN] = new long[nrOfRows];
		for(int i = 0; i < nrOfRows; ++i){
			dataStorage[MAX_WRITE_READ_LATENCY_COLUMN][i] = data.get(i).getMaxWriteReadLatency();
		}
		
		convertColumnIfPossible(MAX_WRITE_READ_LATENCY_COLUMN);

		dataStorage[WRITE_READ_LATENCY_SUM_COLUMN] = new long[nrOfRows];
		for(int i = 0; i < nrOfRows; ++i){
			dataStorage[WRITE_READ_LATENCY_SUM_COLUMN][i] = data.get(i).getWriteReadLatencySum();
		}
		
		convertColumnIfPossible(WRITE_READ_LATENCY_SUM_COLUMN);

		dataStorage[WRITE_READ_LATENCY_COUNT_COLUMN] = new long[nrOfRows];
		for(int i = 0; i < nrOfRows; ++i){
			dataStorage[WRITE_READ_LATENCY_COUNT_COLUMN][i] = data.get(i).getWriteReadLatencyCount();
		}
		
		convertColumnIfPossible(WRITE_READ_LATENCY_COUNT_COLUMN);
		
		dataStorage[MIN_DEFAULT_LATENCY_COLUMN] = new long[nrOfRows];
		for(int i = 0; i < nrOfRows; ++i){
			dataStorage[MIN_DEFAULT_LATENCY_COLUMN][i] = data.get(i).getMinDefaultLatency();
		}
		
		convertColumnIfPossible(MIN_DEFAULT_LATENCY_COLUMN);
		
		dataStorage[MAX_DEFAULT_LATENCY_COLUMN] = new long[nrOfRows];
		for(int i = 0; i < nrOfRows; ++i){
			dataStorage[MAX_DEFAULT_LATENCY_COLUMN][i] = data.get(i).getMaxDefaultLatency();
		}
		
		convertColumnIfPossible(MAX_DEFAULT_LATENCY_COLUMN);

		dataStorage[DEFAULT_LATENCY_SUM_COLUMN] = new long[nrOfRows];
		for(int i = 0; i < nrOfRows; ++i){
			dataStorage[DEFAULT_LATENCY_SUM_COLUMN][i] = data.get(i).getDefaultLatencySum();
		}
		
		convertColumnIfPossible(DEFAULT_LATENCY_SUM_COLUMN);

		dataStorage[DEFAULT_LATENCY_COUNT_COLUMN] = new long[nrOfRows];
		for(int i = 0; i < nrOfRows; ++i){
			dataStorage[DEFAULT_LATENCY_COUNT_COLUMN][i] = data.get(i).getDefaultLatencyCount();
		}
		
		convertColumnIfPossible(DEFAULT_LATENCY_COUNT_COLUMN);
	}

	/**
	 * Builds a new NetworkLatencies on every call from the twelve stored values at this row, in
	 * column index order.
	 */
	@Override
	public NetworkLatencies get(int index) {
		return new NetworkLatencies(getValue(MIN_READ_WRITE_LATENCY_COLUMN, index), 
									getValue(MAX_READ_WRITE_LATENCY_COLUMN, index), 
									getValue(READ_WRITE_LATENCY_SUM_COLUMN, index), 
									getValue(READ_WRITE_LATENCY_COUNT_COLUMN, index),
									getValue(MIN_WRITE_READ_LATENCY_COLUMN, index),
									getValue(MAX_WRITE_READ_LATENCY_COLUMN, index), 
									getValue(WRITE_READ_LATENCY_SUM_COLUMN, index), 
									getValue(WRITE_READ_LATENCY_COUNT_COLUMN, index),
									getValue(MIN_DEFAULT_LATENCY_COLUMN, index),
									getValue(MAX_DEFAULT_LATENCY_COLUMN, index), 
									getValue(DEFAULT_LATENCY_SUM_COLUMN, index), 
									getValue(DEFAULT_LATENCY_COUNT_COLUMN, index));
	}

	@Override
	public void read(ResourceReader in, ProgressReporter reporter) throws IOException {
		// The version goes first and readColumns follows, mirroring the order used in write.
		in.readVersion(VERSION);
		readColumns(in, reporter);
	}

	@Override
	public void write(ResourceWriter out, ProgressReporter reporter) throws IOException {
		// writeColumns serializes the base storage that fromList or read populated, after the
		// version marker.
		out.writeVersion(VERSION);
		writeColumns(out, reporter);
	}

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

	@Override
	public LongValueColumn getAverageReadWriteLatencyColumn() {
		// A separate one-column base is built, so the result holds copied values. Later changes to
		// this object's columns do not reach an average column that was already returned.
		LongColumnBase averageColumn = new LongColumnBase(1);

		int nrOfRows = size();
		long[][] dataStorage = averageColumn.setNrOfRows(nrOfRows);
		dataStorage[0] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			// The count column is the divisor. A zero count short-circuits to INVALID rather than
			// dividing.
			long divisor = getValue(READ_WRITE_LATENCY_COUNT_COLUMN, i);
			// Integer division truncates: a sum of 10 with a count of 4 gives 2, and a count of 0
			// gives 0.
			dataStorage[0][i] = (divisor == INVALID) ? INVALID : (getValue(READ_WRITE_LATENCY_SUM_COLUMN, i) / divisor);
		}
		
		// The computed column gets the same conversion step that fromList applies to the stored
		// columns.
		averageColumn.convertColumnIfPossible(0);

		// Wraps index 0, the only column of the temporary base.
		LongValueColumnImpl averageColumnImpl = new LongValueColumnImpl(averageColumn, 0);
		return averageColumnImpl;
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

	@Override
	public LongValueColumn getAverageWriteReadLatencyColumn() {
		// Same computation as the read-write average, but over the write-read sum and count
		// columns; the column is rebuilt on every call.
		LongColumnBase averageColumn = new LongColumnBase(1);

		int nrOfRows = size();
		long[][] dataStorage = averageColumn.setNrOfRows(nrOfRows);
		dataStorage[0] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			long divisor = getValue(WRITE_READ_LATENCY_COUNT_COLUMN, i);
			// For example, a sum of 9 with a count of 2 gives 4, and a count of 0 yields INVALID.
			dataStorage[0][i] = (divisor == INVALID) ? INVALID : (getValue(WRITE_READ_LATENCY_SUM_COLUMN, i) / divisor);
		}
		
		averageColumn.convertColumnIfPossible(0);

		LongValueColumnImpl averageColumnImpl = new LongValueColumnImpl(averageColumn, 0);
		return averageColumnImpl;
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

	@Override
	public LongValueColumn getAverageDefaultLatencyColumn() {
		// Same computation as the other averages, using the default sum and count columns; each
		// call allocates and fills a new column of size() rows.
		LongColumnBase averageColumn = new LongColumnBase(1);

		int nrOfRows = size();
		long[][] dataStorage = averageColumn.setNrOfRows(nrOfRows);
		dataStorage[0] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			long divisor = getValue(DEFAULT_LATENCY_COUNT_COLUMN, i);
			// Truncating division again: a sum of 7 with a count of 3 stores 2, and a row with a
			// zero count stores INVALID.
			dataStorage[0][i] = (divisor == INVALID) ? INVALID : (getValue(DEFAULT_LATENCY_SUM_COLUMN, i) / divisor);
		}
		
		averageColumn.convertColumnIfPossible(0);

		LongValueColumnImpl averageColumnImpl = new LongValueColumnImpl(averageColumn, 0);
		return averageColumnImpl;
	}
}
