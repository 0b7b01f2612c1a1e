/*
 * Stores twenty long statistics per row about network operations and latencies in a
 * LongColumnBase, one long column per statistic, and converts between that column form and
 * NetworkOperationsAndLatencies objects. fromList fills every column from a list of entries, and
 * get rebuilds one entry from a row. read and write move the whole table through a resource
 * stream, with a version number in front. The plain getters hand out fixed LongValueColumnImpl
 * wrappers bound to this object. The ratio getters instead build a new single-column base on each
 * call, dividing one stored column by another and yielding 0 wherever the divisor is 0.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.net.NetworkOperationsAndLatencies;
import com.sap.jvm.profiling.snapshot.net.NetworkOperationsAndLatenciesColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;

import java.io.IOException;
import java.util.List;

/**
 * Each statistic lives in its own column of the inherited base, addressed by the index constants
 * below, and each row holds one entry's values across all twenty columns.
 */
public class NetworkOperationsAndLatenciesColumnImpl extends LongColumnBase implements SerializableColumn<NetworkOperationsAndLatencies>, NetworkOperationsAndLatenciesColumn {

	/**
	 * Zero is the sentinel for a row where a ratio cannot be computed. The derived getters compare
	 * each divisor against it to avoid a division by zero and store it as that row's result, so a
	 * genuine quotient of 0 and an undefined one look the same to callers.
	 */
	private static final long INVALID = 0;
	/**
	 * write stores this value before the columns, and read hands the same value to readVersion
	 * before reading them, so the two methods stay paired on one version.
	 */
	private static final int VERSION = 1;
	/**
	 * Indices into the base's column array. They run from 0 to 19 with no gaps or repeats, and
	 * fromList, get, the wrappers and NR_OF_COLUMNS all rely on that.
	 */
	private static final int OPEN_COUNTS_COLUMN = 0;
	private static final int CLOSE_COUNTS_COLUMN = 1;
	private static final int READ_OPERATIONS_COLUMN = 2; 
	private static final int WRITE_OPERATIONS_COLUMN = 3;
	private static final int READ_TIME_COLUMN = 4;
	private static final int WRITE_TIME_COLUMN = 5;
	private static final int READ_BYTES_COLUMN = 6;
	private static final int WRITTEN_BYTES_COLUMN = 7;
	private static final int MIN_READ_WRITE_LATENCY_COLUMN = 8;
	private static final int MAX_READ_WRITE_LATENCY_COLUMN = 9;
	private static final int READ_WRITE_LATENCY_SUM_COLUMN = 10;
	private static final int READ_WRITE_LATENCY_COUNT_COLUMN = 11;
	private static final int MIN_WRITE_READ_LATENCY_COLUMN = 12;
	private static final int MAX_WRITE_READ_LATENCY_COLUMN = 13;
	private static final int WRITE_READ_LATENCY_SUM_COLUMN = 14;
	private static final int WRITE_READ_LATENCY_COUNT_COLUMN = 15;
	private static final int MIN_DEFAULT_LATENCY_COLUMN = 16;
	private static final int MAX_DEFAULT_LATENCY_COLUMN = 17;
	private static final int DEFAULT_LATENCY_SUM_COLUMN = 18;
	private static final int DEFAULT_LATENCY_COUNT_COLUMN = 19;
	/**
	 * Must be one more than the highest index above. It is passed to the base constructor to size
	 * the column array.
	 */
	private static final int NR_OF_COLUMNS = 20;
	
	/**
	 * Each wrapper is created once from this object and one fixed index, and its getter returns
	 * that same instance on every call.
	 */
	private final LongValueColumnImpl openCountsColumn;
	private final LongValueColumnImpl closeCountsColumn;
	private final LongValueColumnImpl readOperationsColumn;
	private final LongValueColumnImpl writeOperationsColumn;
	private final LongValueColumnImpl readTimeColumn;
	private final LongValueColumnImpl writeTimeColumn;
	private final LongValueColumnImpl readBytesColumn;
	private final LongValueColumnImpl writtenBytesColumn;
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

	{
		// Instance initializers run after super(NR_OF_COLUMNS) returns, so the base is already
		// constructed when this is passed to each wrapper.
		openCountsColumn = new LongValueColumnImpl(this, OPEN_COUNTS_COLUMN);
		closeCountsColumn = new LongValueColumnImpl(this, CLOSE_COUNTS_COLUMN);
		readOperationsColumn = new LongValueColumnImpl(this, READ_OPERATIONS_COLUMN);
		writeOperationsColumn = new LongValueColumnImpl(this, WRITE_OPERATIONS_COLUMN);
		readTimeColumn = new LongValueColumnImpl(this, READ_TIME_COLUMN);
		writeTimeColumn = new LongValueColumnImpl(this, WRITE_TIME_COLUMN);
		readBytesColumn = new LongValueColumnImpl(this, READ_BYTES_COLUMN);
		writtenBytesColumn = new LongValueColumnImpl(this, WRITTEN_BYTES_COLUMN);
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
	
	/**
	 * Only sizes the base for NR_OF_COLUMNS columns. Row data arrives later through fromList or
	 * read.
	 */
	public NetworkOperationsAndLatenciesColumnImpl() {
		super(NR_OF_COLUMNS);
	}
	
	/**
	 * Copies the list one statistic at a time. For each statistic it allocates a long array with
	 * one slot per entry, fills it in list order, and calls convertColumnIfPossible on that index
	 * before moving to the next statistic. As a result, row i of every column describes
	 * entries.get(i). An empty list gives arrays of length 0. Each entry is fetched by index
	 * twenty times, so a list with slow indexed access costs more here.
	 */
	public void fromList(List<NetworkOperationsAndLatencies> entries) {
		// Holds entries.size(), which serves both as the row count given to setNrOfRows and as the
		// length of every array allocated below.
		final int nrOfColumns = entries.size();
		long[][] columns = setNrOfRows(nrOfColumns);
		columns[OPEN_COUNTS_COLUMN] = new long[nrOfColumns];
		for (int i = 0; i < nrOfColumns; ++i) {
			columns[OPEN_COUNTS_COLUMN][i] = entries.get(i).getOpenCount();
		}
		// Conversion runs right after each column is filled, so every column is handled on its
		// own, in index order.
		convertColumnIfPossible(OPEN_COUNTS_COLUMN);
		columns[CLOSE_COUNTS_COLUMN] = new long[nrOfColumns];
		for (int i = 0; i < nrOfColumns; ++i) {
			columns[CLOSE_COUNTS_COLUMN][i] = entries.get(i).getCloseCount();
		}
		convertColumnIfPossible(CLOSE_COUNTS_COLUMN);
		columns[READ_OPERATIONS_COLUMN] = new long[nrOfColumns];
		for (int i = 0; i < nrOfColumns; ++i) {
			columns[READ_OPERATIONS_COLUMN][i] = entries.get(i).getReadOperations();
		}
		convertColumnIfPossible(READ_OPERATIONS_COLUMN);
		columns[WRITE_OPERATIONS_COLUMN] = new long[nrOfColumns];
		for (int i = 0; i < nrOfColumns; ++i) {
			columns[WRITE_OPERATIONS_COLUMN][i] = entries.get(i).getWriteOperations();
		}
		convertColumnIfPossible(WRITE_OPERATIONS_COLUMN);
		columns[READ_TIME_COLUMN] = new long[nrOfColumns];
		for (int i = 0; i < nrOfColumns; ++i) {
			columns[READ_TIME_COLUMN][i] = entries.get(i).getReadTime();
		}
		convertColumnIfPossible(READ_TIME_COLUMN);
		columns[WRITE_TIME_COLUMN] = new long[nrOfColumns];
		for (int i = 0; i < nrOfColumns; ++i) {
			columns[WRITE_TIME_COLUMN][i] = entries.get(i).getWriteTime();
		}
		convertColumnIfPossible(WRITE_TIME_COLUMN);
		columns[READ_BYTES_COLUMN] = new long[nrOfColumns];
		for (int i = 0; i < nrOfColumns; ++i) {
			columns[READ_BYTES_COLUMN][i] = entries.get(i).getReadBytes();
		}
		convertColumnIfPossible(READ_BYTES_COLUMN);
		columns[WRITTEN_BYTES_COLUMN] = new long[nrOfColumns];
		for (int i = 0; i < nrOfColumns; ++i) {
			columns[WRITTEN_BYTES_COLUMN][i] = entries.get(i).getWrittenBytes();
		}
		convertColumnIfPossible(WRITTEN_BYTES_COLUMN);
		columns[MIN_READ_WRITE_LATENCY_COLUMN] = new long[nrOfColumns];
		for (int i = 0; i < nrOfColumns; ++i) {
			columns[MIN_READ_WRITE_LATENCY_COLUMN][i] = entries.get(i).getMinReadWriteLatency();
		}
		convertColumnIfPossible(MIN_READ_WRITE_LATENCY_COLUMN);
		columns[MAX_READ_WRITE_LATENCY_COLUMN] = new long[nrOfColumns];
		for (int i = 0; i < nrOfColumns; ++i) {
			columns[MAX_READ_WRITE_LATENCY_COLUMN][i] = entries.get(i).getMaxReadWriteLatency();
		}
		convertColumnIfPossible(MAX_READ_WRITE_LATENCY_COLUMN);
		columns[READ_WRITE_LATENCY_SUM_COLUMN] = new long[nrOfColumns];
		for (int i = 0; i < nrOfColumns; ++i) {
			columns[READ_WRITE_LATENCY_SUM_COLUMN][i] = entries.get(i).getReadWriteLatencySum();
		}
		convertColumnIfPossible(READ_WRITE_LATENCY_SUM_COLUMN);
		columns[READ_WRITE_LATENCY_COUNT_COLUMN] = new long[nrOfColumns];
		for (int i = 0; i < nrOfColumns; ++i) {
			columns[READ_WRITE_LATENCY_COUNT_COLUMN][i] = entries.get(i).getReadWriteLatencyCount();
		}
		convertColumnIfPossible(READ_WRITE_LATENCY_COUNT_COLUMN);
		columns[MIN_WRITE_READ_LATENCY_COLUMN] = new long[nrOfColumns];
		for (int i = 0; i < nrOfColumns; ++i) {
			columns[MIN_WRITE_READ_LATENCY_COLUMN][i] = entries.get(i).getMinWriteReadLatency();
		}
		convertColumnIfPossible(MIN_WRITE_READ_LATENCY_COLUMN);
		columns[MAX_WRITE_READ_LATENCY_COLUMN] = new long[nrOfColumns];
		for (int i = 0; i < nrOfColumns; ++i) {
			columns[MAX_WRITE_READ_LATENCY_COLUMN][i] = entries.get(i).getMaxWriteReadLatency();
		}
		convertColumnIfPossible(MAX_WRITE_READ_LATENCY_COLUMN);
		columns[WRITE_READ_LATENCY_SUM_COLUMN] = new long[nrOfColumns];
		for (int i = 0; i < nrOfColumns; ++i) {
			columns[WRITE_READ_LATENCY_SUM_COLUMN][i] = entries.get(i).getWriteReadLatencySum();
		}
		convertColumnIfPossible(WRITE_READ_LATENCY_SUM_COLUMN);
		columns[WRITE_READ_LATENCY_COUNT_COLUMN] = new long[nrOfColumns];
		for (int i = 0; i < nrOfColumns; ++i) {
			columns[WRITE_READ_LATENCY_COUNT_COLUMN][i] = entries.get(i).getWriteReadLatencyCount();
		}
		convertColumnIfPossible(WRITE_READ_LATENCY_COUNT_COLUMN);
		columns[MIN_DEFAULT_LATENCY_COLUMN] = new long[nrOfColumns];
		for (int i = 0; i < nrOfColumns; ++i) {
			columns[MIN_DEFAULT_LATENCY_COLUMN][i] = entries.get(i).getMinDefaultLatency();
		}
		convertColumnIfPossible(MIN_DEFAULT_LATENCY_COLUMN);
		columns[MAX_DEFAULT_LATENCY_COLUMN] = new long[nrOfColumns];
		for (int i = 0; i < nrOfColumns; ++i) {
			columns[MAX_DEFAULT_LATENCY_COLUMN][i] = entries.get(i).getMaxDefaultLatency();
		}
		convertColumnIfPossible(MAX_DEFAULT_LATENCY_COLUMN);
		columns[DEFAULT_LATENCY_SUM_COLUMN] = new long[nrOfColumns];
		for (int i = 0; i < nrOfColumns; ++i) {
			columns[DEFAULT_LATENCY_SUM_COLUMN][i] = entries.get(i).getDefaultLatencySum();
		}
		convertColumnIfPossible(DEFAULT_LATENCY_SUM_COLUMN);
		columns[DEFAULT_LATENCY_COUNT_COLUMN] = new long[nrOfColumns];
		for (int i = 0; i < nrOfColumns; ++i) {
			columns[DEFAULT_LATENCY_COUNT_COLUMN][i] = entries.get(i).getDefaultLatencyCount();
		}
		convertColumnIfPossible(DEFAULT_LATENCY_COUNT_COLUMN);
	}

	/**
	 * Builds a new object on every call from the values at one row, with nothing cached. The
	 * arguments go in this order: open, close, read bytes, written bytes, read time, write time,
	 * read operations, write operations, then the twelve latency values. That order differs from
	 * the column index order, so this list and the constructor's parameter order must be kept
	 * matched when either changes.
	 */
	public NetworkOperationsAndLatencies get(int index) {
		return new NetworkOperationsAndLatencies(
				getValue(OPEN_COUNTS_COLUMN, index),
				getValue(CLOSE_COUNTS_COLUMN, index),
				getValue(READ_BYTES_COLUMN, index),
				getValue(WRITTEN_BYTES_COLUMN, index),
				getValue(READ_TIME_COLUMN, index),
				getValue(WRITE_TIME_COLUMN, index),
				getValue(READ_OPERATIONS_COLUMN, index),
				getValue(WRITE_OPERATIONS_COLUMN, index),
				getValue(MIN_READ_WRITE_LATENCY_COLUMN, index),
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
                getValue(DEFAULT_LATENCY_COUNT_COLUMN, index)
				);
	}

	/**
	 * Mirrors write exactly: the version first, then the columns through the base, in the same
	 * sequence they were written.
	 */
	public void read(final ResourceReader reader, final ProgressReporter reporter) throws IOException {
		reader.readVersion(VERSION);
		super.readColumns(reader, reporter);
	}

	/**
	 * The version goes out before any column data, which is the order read expects when it checks
	 * the version first.
	 */
	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
		writer.writeVersion(VERSION);
		super.writeColumns(writer, reporter);
	}

	/**
	 * The stored-column getters return the wrappers made at construction, so repeated calls give
	 * the same instance. The derived getters below allocate a new one each time.
	 */
	public LongValueColumn getCloseCountColumn() {
		return closeCountsColumn;
	}

	public LongValueColumn getOpenCountColumn() {
		return openCountsColumn;
	}

	public LongValueColumn getReadBytesColumn() {
		return readBytesColumn;
	}

	public LongValueColumn getReadOperationsColumn() {
		return readOperationsColumn;
	}

	public LongValueColumn getReadTimeColumn() {
		return readTimeColumn;
	}

	public LongValueColumn getWriteOperationsColumn() {
		return writeOperationsColumn;
	}

	public LongValueColumn getWriteTimeColumn() {
		return writeTimeColumn;
	}

	public LongValueColumn getWrittenBytesColumn() {
		return writtenBytesColumn;
	}

	/**
	 * Computes the average bytes per read for every row as read bytes divided by read operations.
	 * It uses long division, which drops the fraction: 1000 bytes over 3 reads gives 333. Rows
	 * with zero reads yield 0. The values are copied into a new base, so later changes to this
	 * object do not alter the returned column.
	 */
	public LongValueColumn getReadBytesPerOperationColumn() {
		// A separate one-column base, so the derived values never touch the twenty stored columns.
		LongColumnBase resultBase = new LongColumnBase(1); 
		final int nrOfColumns = size();
		long[][] columns = resultBase.setNrOfRows(nrOfColumns);
		columns[0] = new long[nrOfColumns];
		for (int i = 0; i < nrOfColumns; ++i) {
			final long readOperations = getValue(READ_OPERATIONS_COLUMN, i); 
			columns[0][i] = readOperations == INVALID ? INVALID : getValue(READ_BYTES_COLUMN, i) / readOperations;
		}
		resultBase.convertColumnIfPossible(0);
		// The wrapper reads column 0, the only column of the new base.
		return new LongValueColumnImpl(resultBase, 0);
	}

	/**
	 * Computes bytes per second for reads as read bytes times 1e9 divided by the read time in
	 * nanoseconds. Because 1e9 is a double, the arithmetic runs in floating point and cannot
	 * overflow a long. The cast truncates toward zero and clamps very large results at
	 * Long.MAX_VALUE. For example, 500 bytes over 250,000,000 ns gives 2000. A zero read time
	 * gives 0.
	 */
	public LongValueColumn getReadTroughputColumn() {
		LongColumnBase resultBase = new LongColumnBase(1);
		final int nrOfColumns = size();
		long[][] columns = resultBase.setNrOfRows(nrOfColumns);
		columns[0] = new long[nrOfColumns];
		for (int i = 0; i < nrOfColumns; ++i) {
			final long nanos = getValue(READ_TIME_COLUMN, i);
			columns[0][i] = nanos == INVALID ? INVALID : (long)(getValue(READ_BYTES_COLUMN, i) * 1e9 / nanos); //convert nanos to seconds
		}
		resultBase.convertColumnIfPossible(0);
		return new LongValueColumnImpl(resultBase, 0);
	}

	/**
	 * Computes the average time per read as read time divided by read operations, truncated. For
	 * example, 10,000 over 4 reads gives 2500, and rows with no reads give 0.
	 */
	public LongValueColumn getTimePerReadOperationColumn() {
		LongColumnBase resultBase = new LongColumnBase(1);
		final int nrOfColumns = size();
		long[][] columns = resultBase.setNrOfRows(nrOfColumns);
		columns[0] = new long[nrOfColumns];
		for (int i = 0; i < nrOfColumns; ++i) {
			final long readOperations = getValue(READ_OPERATIONS_COLUMN, i);
            columns[0][i] = readOperations == INVALID ? INVALID : getValue(READ_TIME_COLUMN, i) / readOperations;
		}
		resultBase.convertColumnIfPossible(0);
		return new LongValueColumnImpl(resultBase, 0);
	}

	/**
	 * The write counterpart: write time divided by write operations, truncated, with 0 wherever
	 * the write count is 0.
	 */
	public LongValueColumn getTimePerWriteOperationColumn() {
		LongColumnBase resultBase = new LongColumnBase(1);
		final int nrOfColumns = size();
		long[][] columns = resultBase.setNrOfRows(nrOfColumns);
		columns[0] = new long[nrOfColumns];
		for (int i = 0; i < nrOfColumns; ++i) {
			final long writeOperations = getValue(WRITE_OPERATIONS_COLUMN, i);
			columns[0][i] = writeOperations == INVALID ? INVALID : getValue(WRITE_TIME_COLUMN, i) / writeOperations;
		}
		resultBase.convertColumnIfPossible(0);
		return new LongValueColumnImpl(resultBase, 0);
	}

	/**
	 * Works like the read throughput but uses written bytes and write time. For example, 3,000
	 * bytes over 1,500,000,000 ns gives 2000 bytes per second. A zero write time gives 0 rather
	 * than an infinite value from the double division.
	 */
	public LongValueColumn getWriteThroughputColumn() {
		LongColumnBase resultBase = new LongColumnBase(1);
		final int nrOfColumns = size();
		long[][] columns = resultBase.setNrOfRows(nrOfColumns);
		columns[0] = new long[nrOfColumns];
		for (int i = 0; i < nrOfColumns; ++i) {
			final long nanos = getValue(WRITE_TIME_COLUMN, i);
			columns[0][i] = nanos == INVALID ? INVALID : (long)(getValue(WRITTEN_BYTES_COLUMN, i) * 1e9 / nanos); //convert nanos to seconds
		}
		resultBase.convertColumnIfPossible(0);
		return new LongValueColumnImpl(resultBase, 0);
	}

	/**
	 * Divides written bytes by write operations with truncation. For example, 10 bytes over 4
	 * writes gives 2, and rows with no writes give 0.
	 */
	public LongValueColumn getWrittenBytesPerOperationColumn() {
		LongColumnBase resultBase = new LongColumnBase(1);
		final int nrOfColumns = size();
		long[][] columns = resultBase.setNrOfRows(nrOfColumns);
		columns[0] = new long[nrOfColumns];
		for (int i = 0; i < nrOfColumns; ++i) {
			final long writeOperations = getValue(WRITE_OPERATIONS_COLUMN, i);
			columns[0][i] = writeOperations == INVALID ? INVALID : getValue(WRITTEN_BYTES_COLUMN, i) / writeOperations;
		}
		resultBase.convertColumnIfPossible(0);
		return new LongValueColumnImpl(resultBase, 0);
	}

	/**
	 * Minimum, maximum, sum and count are stored as read. Only the average is derived, and it is
	 * computed from the sum and count columns.
	 */
	public LongValueColumn getMinReadWriteLatencyColumn() {
		return minReadWriteLatencyColumn;
	}

	public LongValueColumn getMaxReadWriteLatencyColumn() {
		return maxReadWriteLatencyColumn;
	}

	public LongValueColumn getReadWriteLatencySumColumn() {
		return readWriteLatencySumColumn;
	}

	public LongValueColumn getReadWriteLatencyCountColumn() {
		return readWriteLatencyCountColumn;
	}

	/**
	 * Computes the mean read-write latency per row as the stored sum divided by the stored count,
	 * truncated. For example, a sum of 900 over a count of 4 gives 225, and a count of 0 gives 0.
	 * The stored minimum and maximum columns play no part in this result.
	 */
	public LongValueColumn getAverageReadWriteLatencyColumn() {
		LongColumnBase resultBase = new LongColumnBase(1);
		final int nrOfColumns = size();
		long[][] columns = resultBase.setNrOfRows(nrOfColumns);
		columns[0] = new long[nrOfColumns];
		for (int i = 0; i < nrOfColumns; ++i) {
			final long readWriteCount = getValue(READ_WRITE_LATENCY_COUNT_COLUMN, i);
			// The check uses the count column rather than the sum, so a row with a nonzero sum but
			// a zero count still yields 0.
			columns[0][i] = readWriteCount == INVALID ? INVALID : getValue(READ_WRITE_LATENCY_SUM_COLUMN, i) / readWriteCount;
		}
		resultBase.convertColumnIfPossible(0);
		return new LongValueColumnImpl(resultBase, 0);
	}

	public LongValueColumn getMinWriteReadLatencyColumn() {
		return minWriteReadLatencyColumn;
	}

	public LongValueColumn getMaxWriteReadLatencyColumn() {
		return maxWriteReadLatencyColumn;
	}

	public LongValueColumn getWriteReadLatencySumColumn() {
		return writeReadLatencySumColumn;
	}

	public LongValueColumn getWriteReadLatencyCountColumn() {
		return writeReadLatencyCountColumn;
	}

	/**
	 * Follows the same pattern for write-read latency: the sum divided by the count with
	 * truncation, and 0 wherever the count is 0.
	 */
	public LongValueColumn getAverageWriteReadLatencyColumn() {
		LongColumnBase resultBase = new LongColumnBase(1);
		final int nrOfColumns = size();
		long[][] columns = resultBase.setNrOfRows(nrOfColumns);
		columns[0] = new long[nrOfColumns];
		for (int i = 0; i < nrOfColumns; ++i) {
			final long writeReadCount = getValue(WRITE_READ_LATENCY_COUNT_COLUMN, i);
			columns[0][i] = writeReadCount == INVALID ? INVALID : getValue(WRITE_READ_LATENCY_SUM_COLUMN, i) / writeReadCount;
		}
		resultBase.convertColumnIfPossible(0);
		return new LongValueColumnImpl(resultBase, 0);
	}

	public LongValueColumn getMinDefaultLatencyColumn() {
		return minDefaultLatencyColumn;
	}

	public LongValueColumn getMaxDefaultLatencyColumn() {
		return maxDefaultLatencyColumn;
	}

	public LongValueColumn getDefaultLatencySumColumn() {
		return defaultLatencySumColumn;
	}

	public LongValueColumn getDefaultLatencyCountColumn() {
		return defaultLatencyCountColumn;
	}

	/**
	 * Computes the average default latency as the sum divided by the count. For example, 7 over 2
	 * gives 3, and rows whose count is 0 give 0. Like the other derived getters, it recomputes a
	 * fresh column on every call, so a caller that needs it repeatedly can keep the returned
	 * column instead of asking again.
	 */
	public LongValueColumn getAverageDefaultLatencyColumn() {
		LongColumnBase resultBase = new LongColumnBase(1);
		final int nrOfColumns = size();
		long[][] columns = resultBase.setNrOfRows(nrOfColumns);
		columns[0] = new long[nrOfColumns];
		for (int i = 0; i < nrOfColumns; ++i) {
			final long defaultCount = getValue(DEFAULT_LATENCY_COUNT_COLUMN, i);
			// Long division here truncates toward zero, which also holds for negative sums, should
			// any be stored.
			columns[0][i] = defaultCount == INVALID ? INVALID : getValue(DEFAULT_LATENCY_SUM_COLUMN, i) / defaultCount;
		}
		resultBase.convertColumnIfPossible(0);
		return new LongValueColumnImpl(resultBase, 0);
	}
}
