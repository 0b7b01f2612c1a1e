/*
 * Holds per-row network statistics (open and close counts, read and write operations, times and
 * bytes, plus min, max, sum and count for three latency families) as twenty parallel long columns
 * kept by LongColumnBase, one slot per index constant below. Rows are filled in bulk by fromList,
 * or loaded by read and saved by write, each of which handles VERSION before delegating column I/O
 * to the base class. Each stored metric is exposed through a LongValueColumnImpl view bound to
 * this object and its slot. Ratio columns (per-operation, throughput, average latency) are
 * computed fresh on every call from the stored slots, and get rebuilds one row as a
 * NetworkOperationsAndLatencies value.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.net.NetworkOperationsAndLatencies;
import com.sap.jvm.profiling.snapshot.net.NetworkOperationsAndLatenciesColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongColumnBase;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumnImpl;

import java.io.IOException;
import java.util.List;

/**
 * Acts both as the serializable store for NetworkOperationsAndLatencies rows and as the
 * NetworkOperationsAndLatenciesColumn view over them, so every accessor reads the same backing
 * arrays.
 */
public class NetworkOperationsAndLatenciesColumnImpl extends LongColumnBase implements SerializableColumn<NetworkOperationsAndLatencies>, NetworkOperationsAndLatenciesColumn {

	/**
	 * Value placed in a derived row when its divisor is zero, so such a row reads 0 instead of
	 * throwing ArithmeticException from long division or casting an infinite double quotient.
	 */
	private static final long INVALID = 0L;
	/**
	 * Passed to readVersion and writeVersion ahead of the column data, so both directions must use
	 * the same number.
	 */
	private static final int VERSION = 1;
	
	/**
	 * Slot indices into the base class values array; they run 0 to 19 without gaps and each names
	 * exactly one metric, so adding a metric means a new index, a fill block in fromList, an
	 * argument in get and a bump of NR_OF_COLUMNS.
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
	 * One past the highest slot index; passed to the base constructor so it sizes the slot table
	 * for all twenty metrics.
	 */
	private static final int NR_OF_COLUMNS = 20;
	
	/**
	 * Views bound to this store and a fixed slot; the accessors return these same instances each
	 * time, so they always read whatever arrays fromList or read last installed.
	 */
	private final LongValueColumnImpl openCountsColumn = new LongValueColumnImpl(this, OPEN_COUNTS_COLUMN);
	private final LongValueColumnImpl closeCountsColumn = new LongValueColumnImpl(this, CLOSE_COUNTS_COLUMN);
	private final LongValueColumnImpl readOperationsColumn = new LongValueColumnImpl(this, READ_OPERATIONS_COLUMN);
	private final LongValueColumnImpl writeOperationsColumn = new LongValueColumnImpl(this, WRITE_OPERATIONS_COLUMN);
	private final LongValueColumnImpl readTimeColumn = new LongValueColumnImpl(this, READ_TIME_COLUMN);
	private final LongValueColumnImpl writeTimeColumn = new LongValueColumnImpl(this, WRITE_TIME_COLUMN);
	private final LongValueColumnImpl readBytesColumn = new LongValueColumnImpl(this, READ_BYTES_COLUMN);
	private final LongValueColumnImpl writtenBytesColumn = new LongValueColumnImpl(this, WRITTEN_BYTES_COLUMN);
	private final LongValueColumnImpl minReadWriteLatencyColumn = new LongValueColumnImpl(this, MIN_READ_WRITE_LATENCY_COLUMN);
	private final LongValueColumnImpl maxReadWriteLatencyColumn = new LongValueColumnImpl(this, MAX_READ_WRITE_LATENCY_COLUMN);
	private final LongValueColumnImpl readWriteLatencySumColumn = new LongValueColumnImpl(this, READ_WRITE_LATENCY_SUM_COLUMN);
	private final LongValueColumnImpl readWriteLatencyCountColumn = new LongValueColumnImpl(this, READ_WRITE_LATENCY_COUNT_COLUMN);
	private final LongValueColumnImpl minWriteReadLatencyColumn = new LongValueColumnImpl(this, MIN_WRITE_READ_LATENCY_COLUMN);
	private final LongValueColumnImpl maxWriteReadLatencyColumn = new LongValueColumnImpl(this, MAX_WRITE_READ_LATENCY_COLUMN);
	private final LongValueColumnImpl writeReadLatencySumColumn = new LongValueColumnImpl(this, WRITE_READ_LATENCY_SUM_COLUMN);
	private final LongValueColumnImpl writeReadLatencyCountColumn = new LongValueColumnImpl(this, WRITE_READ_LATENCY_COUNT_COLUMN);
	private final LongValueColumnImpl minDefaultLatencyColumn = new LongValueColumnImpl(this, MIN_DEFAULT_LATENCY_COLUMN);
	private final LongValueColumnImpl maxDefaultLatencyColumn = new LongValueColumnImpl(this, MAX_DEFAULT_LATENCY_COLUMN);
	private final LongValueColumnImpl defaultLatencySumColumn = new LongValueColumnImpl(this, DEFAULT_LATENCY_SUM_COLUMN);
	private final LongValueColumnImpl defaultLatencyCountColumn = new LongValueColumnImpl(this, DEFAULT_LATENCY_COUNT_COLUMN);
		
	/**
	 * Creates an empty store with twenty slots; rows exist only after fromList or read.
	 */
	public NetworkOperationsAndLatenciesColumnImpl() {
		super(NR_OF_COLUMNS);
	}

	/**
	 * Replaces all content with the given rows, building one column at a time: element i of every
	 * slot comes from list entry i, so a list of two rows with open counts 3 and 5 gives slot 0
	 * the array {3, 5}. An empty list yields zero-length arrays for every slot.
	 */
	public void fromList(List<NetworkOperationsAndLatencies> list) {
		int nrOfRows = list.size();
		// setNrOfRows hands back the base class's slot table, and each slot below is assigned a
		// fresh array of nrOfRows longs before it is filled.
		long[][] values = setNrOfRows(nrOfRows);
		values[OPEN_COUNTS_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) values[OPEN_COUNTS_COLUMN][i] = list.get(i).getOpenCount();
		// Called once the slot's array is complete, so the base class sees the finished values for
		// that slot before the next one is built.
		convertColumnIfPossible(OPEN_COUNTS_COLUMN);
		values[CLOSE_COUNTS_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) values[CLOSE_COUNTS_COLUMN][i] = list.get(i).getCloseCount();
		convertColumnIfPossible(CLOSE_COUNTS_COLUMN);
		values[READ_OPERATIONS_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) values[READ_OPERATIONS_COLUMN][i] = list.get(i).getReadOperations();
		convertColumnIfPossible(READ_OPERATIONS_COLUMN);
		values[WRITE_OPERATIONS_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) values[WRITE_OPERATIONS_COLUMN][i] = list.get(i).getWriteOperations();
		convertColumnIfPossible(WRITE_OPERATIONS_COLUMN);
		values[READ_TIME_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) values[READ_TIME_COLUMN][i] = list.get(i).getReadTime();
		convertColumnIfPossible(READ_TIME_COLUMN);
		values[WRITE_TIME_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) values[WRITE_TIME_COLUMN][i] = list.get(i).getWriteTime();
		convertColumnIfPossible(WRITE_TIME_COLUMN);
		values[READ_BYTES_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) values[READ_BYTES_COLUMN][i] = list.get(i).getReadBytes();
		convertColumnIfPossible(READ_BYTES_COLUMN);
		values[WRITTEN_BYTES_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) values[WRITTEN_BYTES_COLUMN][i] = list.get(i).getWrittenBytes();
		convertColumnIfPossible(WRITTEN_BYTES_COLUMN);
		values[MIN_READ_WRITE_LATENCY_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) values[MIN_READ_WRITE_LATENCY_COLUMN][i] = list.get(i).getMinReadWriteLatency();
		convertColumnIfPossible(MIN_READ_WRITE_LATENCY_COLUMN);
		values[MAX_READ_WRITE_LATENCY_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) values[MAX_READ_WRITE_LATENCY_COLUMN][i] = list.get(i).getMaxReadWriteLatency();
		convertColumnIfPossible(MAX_READ_WRITE_LATENCY_COLUMN);
		values[READ_WRITE_LATENCY_SUM_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) values[READ_WRITE_LATENCY_SUM_COLUMN][i] = list.get(i).getReadWriteLatencySum();
		convertColumnIfPossible(READ_WRITE_LATENCY_SUM_COLUMN);
		values[READ_WRITE_LATENCY_COUNT_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) values[READ_WRITE_LATENCY_COUNT_COLUMN][i] = list.get(i).getReadWriteLatencyCount();
		convertColumnIfPossible(READ_WRITE_LATENCY_COUNT_COLUMN);
		values[MIN_WRITE_READ_LATENCY_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) values[MIN_WRITE_READ_LATENCY_COLUMN][i] = list.get(i).getMinWriteReadLatency();
		convertColumnIfPossible(MIN_WRITE_READ_LATENCY_COLUMN);
		values[MAX_WRITE_READ_LATENCY_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) values[MAX_WRITE_READ_LATENCY_COLUMN][i] = list.get(i).getMaxWriteReadLatency();
		convertColumnIfPossible(MAX_WRITE_READ_LATENCY_COLUMN);
		values[WRITE_READ_LATENCY_SUM_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) values[WRITE_READ_LATENCY_SUM_COLUMN][i] = list.get(i).getWriteReadLatencySum();
		convertColumnIfPossible(WRITE_READ_LATENCY_SUM_COLUMN);
		values[WRITE_READ_LATENCY_COUNT_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) values[WRITE_READ_LATENCY_COUNT_COLUMN][i] = list.get(i).getWriteReadLatencyCount();
		convertColumnIfPossible(WRITE_READ_LATENCY_COUNT_COLUMN);
		values[MIN_DEFAULT_LATENCY_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) values[MIN_DEFAULT_LATENCY_COLUMN][i] = list.get(i).getMinDefaultLatency();
		convertColumnIfPossible(MIN_DEFAULT_LATENCY_COLUMN);
		values[MAX_DEFAULT_LATENCY_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) values[MAX_DEFAULT_LATENCY_COLUMN][i] = list.get(i).getMaxDefaultLatency();
		convertColumnIfPossible(MAX_DEFAULT_LATENCY_COLUMN);
		values[DEFAULT_LATENCY_SUM_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) values[DEFAULT_LATENCY_SUM_COLUMN][i] = list.get(i).getDefaultLatencySum();
		convertColumnIfPossible(DEFAULT_LATENCY_SUM_COLUMN);
		values[DEFAULT_LATENCY_COUNT_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) values[DEFAULT_LATENCY_COUNT_COLUMN][i] = list.get(i).getDefaultLatencyCount();
		convertColumnIfPossible(DEFAULT_LATENCY_COUNT_COLUMN);
	}

	/**
	 * The constructor arguments do not follow slot order: after the open and close counts come the
	 * byte totals, then the times, then the operation counts, then the latency groups; any change
	 * to the constructor's parameter order must be mirrored here, not in the index constants.
	 */
	public NetworkOperationsAndLatencies get(int index) {
		return new NetworkOperationsAndLatencies(
				getValue(OPEN_COUNTS_COLUMN, index), getValue(CLOSE_COUNTS_COLUMN, index), getValue(READ_BYTES_COLUMN, index),
				getValue(WRITTEN_BYTES_COLUMN, index), getValue(READ_TIME_COLUMN, index), getValue(WRITE_TIME_COLUMN, index),
				getValue(READ_OPERATIONS_COLUMN, index), getValue(WRITE_OPERATIONS_COLUMN, index), getValue(MIN_READ_WRITE_LATENCY_COLUMN, index),
				getValue(MAX_READ_WRITE_LATENCY_COLUMN, index), getValue(READ_WRITE_LATENCY_SUM_COLUMN, index), getValue(READ_WRITE_LATENCY_COUNT_COLUMN, index),
				getValue(MIN_WRITE_READ_LATENCY_COLUMN, index), getValue(MAX_WRITE_READ_LATENCY_COLUMN, index), getValue(WRITE_READ_LATENCY_SUM_COLUMN, index),
				getValue(WRITE_READ_LATENCY_COUNT_COLUMN, index), getValue(MIN_DEFAULT_LATENCY_COLUMN, index), getValue(MAX_DEFAULT_LATENCY_COLUMN, index),
				getValue(DEFAULT_LATENCY_SUM_COLUMN, index), getValue(DEFAULT_LATENCY_COUNT_COLUMN, index));
	}

	/**
	 * Reads the version marker first and then the column data, the same order write produces;
	 * reading columns before the version would misalign the stream.
	 */
	public void read(ResourceReader reader, ProgressReporter progressReporter)
			throws IOException {
		reader.readVersion(VERSION);
		readColumns(reader, progressReporter);
	}

	/**
	 * Writes VERSION before the columns so read can consume them in the same sequence.
	 */
	public void write(ResourceWriter writer, ProgressReporter progressReporter)
			throws IOException {
		writer.writeVersion(VERSION);
		writeColumns(writer, progressReporter);
	}

	/**
	 * The stored-metric accessors return the shared view fields, not copies; later calls to
	 * fromList or read change what these views report.
	 */
	@Override
	public LongValueColumn getCloseCountColumn() {
		return closeCountsColumn;
	}

	@Override
	public LongValueColumn getOpenCountColumn() {
		return openCountsColumn;
	}

	@Override
	public LongValueColumn getReadBytesColumn() {
		return readBytesColumn;
	}

	@Override
	public LongValueColumn getReadOperationsColumn() {
		return readOperationsColumn;
	}

	@Override
	public LongValueColumn getReadTimeColumn() {
		return readTimeColumn;
	}

	@Override
	public LongValueColumn getWriteOperationsColumn() {
		return writeOperationsColumn;
	}

	@Override
	public LongValueColumn getWriteTimeColumn() {
		return writeTimeColumn;
	}

	@Override
	public LongValueColumn getWrittenBytesColumn() {
		return writtenBytesColumn;
	}

	/**
	 * Average bytes per read operation using integer division, which truncates: 1000 bytes over 3
	 * operations gives 333. Rows with zero read operations get INVALID.
	 */
	@Override
	public LongValueColumn getReadBytesPerOperationColumn() {
		// A new single-slot base is built on every call, so the result is recomputed over all rows
		// each time and does not follow later changes to this store.
		LongColumnBase peratorColumn = new LongColumnBase(1);
		int nrOfRows = size();
		long[][] values = peratorColumn.setNrOfRows(nrOfRows);
		values[0] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			long div = getValue(READ_OPERATIONS_COLUMN, i);			
			values[0][i] = (div == 0L) ? INVALID : (getValue(READ_BYTES_COLUMN, i) / div);
		}
		// Given the finished derived slot, matching how fromList treats each stored slot once
		// filled.
		peratorColumn.convertColumnIfPossible(0);
		return new LongValueColumnImpl(peratorColumn, 0);
	}

	@Override
	public LongValueColumn getReadTroughputColumn() {
		LongColumnBase peratorColumn = new LongColumnBase(1);
		int nrOfRows = size();
		long[][] values = peratorColumn.setNrOfRows(nrOfRows);
		values[0] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			long div = getValue(READ_TIME_COLUMN, i);			
			// A zero read time is checked before dividing because a double division by zero would
			// give infinity rather than throw.
			values[0][i] = (div == 0L) ? INVALID : (long)(((double)getValue(READ_BYTES_COLUMN, i) * 1e9d / div));
		}
		peratorColumn.convertColumnIfPossible(0);
		return new LongValueColumnImpl(peratorColumn, 0);
	}

	/**
	 * Average read time per read operation, truncated: read time 10 over 4 operations gives 2;
	 * zero operations give INVALID.
	 */
	@Override
	public LongValueColumn getTimePerReadOperationColumn() {
		LongColumnBase peratorColumn = new LongColumnBase(1);
		int nrOfRows = size();
		long[][] values = peratorColumn.setNrOfRows(nrOfRows);
		values[0] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			long div = getValue(READ_OPERATIONS_COLUMN, i);			
			values[0][i] = (div == 0L) ? INVALID : (getValue(READ_TIME_COLUMN, i) / div);
		}
		peratorColumn.convertColumnIfPossible(0);
		return new LongValueColumnImpl(peratorColumn, 0);
	}

	/**
	 * Average write time per write operation, by the same truncating division and zero guard as
	 * the read variant.
	 */
	@Override
	public LongValueColumn getTimePerWriteOperationColumn() {
		LongColumnBase peratorColumn = new LongColumnBase(1);
		int nrOfRows = size();
		long[][] values = peratorColumn.setNrOfRows(nrOfRows);
		values[0] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			long div = getValue(WRITE_OPERATIONS_COLUMN, i);			
			values[0][i] = (div == 0L) ? INVALID : (getValue(WRITE_TIME_COLUMN, i) / div);
		}
		peratorColumn.convertColumnIfPossible(0);
		return new LongValueColumnImpl(peratorColumn, 0);
	}

	/**
	 * Written bytes times 1e9 divided by write time, in double to avoid long overflow, then
	 * truncated to long; a zero write time gives INVALID.
	 */
	@Override
	public LongValueColumn getWriteThroughputColumn() {
		LongColumnBase peratorColumn = new LongColumnBase(1);
		int nrOfRows = size();
		long[][] values = peratorColumn.setNrOfRows(nrOfRows);
		values[0] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			long div = getValue(WRITE_TIME_COLUMN, i);			
			values[0][i] = (div == 0L) ? INVALID : (long)(((double)getValue(WRITTEN_BYTES_COLUMN, i) * 1e9d / div));
		}
		peratorColumn.convertColumnIfPossible(0);
		return new LongValueColumnImpl(peratorColumn, 0);		
	}

	/**
	 * Average written bytes per write operation, truncated, with INVALID where the operation count
	 * is zero.
	 */
	@Override
	public LongValueColumn getWrittenBytesPerOperationColumn() {
		LongColumnBase peratorColumn = new LongColumnBase(1);
		int nrOfRows = size();
		long[][] values = peratorColumn.setNrOfRows(nrOfRows);
		values[0] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			long div = getValue(WRITE_OPERATIONS_COLUMN, i);			
			values[0][i] = (div == 0L) ? INVALID : (getValue(WRITTEN_BYTES_COLUMN, i) / div);
		}
		peratorColumn.convertColumnIfPossible(0);
		return new LongValueColumnImpl(peratorColumn, 0);
	}

	/**
	 * The read-write latency accessors return the stored minimum, maximum, sum and count slots as
	 * they are; only the average is derived.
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
	 * Mean read-write latency as sum divided by count, truncated: a sum of 900 over 4 samples
	 * gives 225. A count of zero yields INVALID, so a row with no samples cannot be told apart
	 * from a true average of 0.
	 */
	@Override
	public LongValueColumn getAverageReadWriteLatencyColumn() {
		LongColumnBase peratorColumn = new LongColumnBase(1);
		int nrOfRows = size();
		long[][] values = peratorColumn.setNrOfRows(nrOfRows);
		values[0] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			long div = getValue(READ_WRITE_LATENCY_COUNT_COLUMN, i);			
			values[0][i] = (div == 0L) ? INVALID : (getValue(READ_WRITE_LATENCY_SUM_COLUMN, i) / div);
		}
		peratorColumn.convertColumnIfPossible(0);
		return new LongValueColumnImpl(peratorColumn, 0);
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
	 * Mean write-read latency from its own sum and count slots, with the same truncation and
	 * zero-count rule as the read-write average.
	 */
	@Override
	public LongValueColumn getAverageWriteReadLatencyColumn() {
		LongColumnBase peratorColumn = new LongColumnBase(1);
		int nrOfRows = size();
		long[][] values = peratorColumn.setNrOfRows(nrOfRows);
		values[0] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			long div = getValue(WRITE_READ_LATENCY_COUNT_COLUMN, i);			
			values[0][i] = (div == 0L) ? INVALID : (getValue(WRITE_READ_LATENCY_SUM_COLUMN, i) / div);
		}
		peratorColumn.convertColumnIfPossible(0);
		return new LongValueColumnImpl(peratorColumn, 0);
	}

	/**
	 * The default latency accessors, like the other latency groups, expose the stored slots
	 * directly through the shared views.
	 */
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
	 * Mean default latency as sum over count, truncated, with INVALID for rows whose count is
	 * zero; like the other derived columns it is rebuilt on each call.
	 */
	@Override
	public LongValueColumn getAverageDefaultLatencyColumn() {
		LongColumnBase peratorColumn = new LongColumnBase(1);
		int nrOfRows = size();
		long[][] values = peratorColumn.setNrOfRows(nrOfRows);
		values[0] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			long div = getValue(DEFAULT_LATENCY_COUNT_COLUMN, i);			
			values[0][i] = (div == 0L) ? INVALID : (getValue(DEFAULT_LATENCY_SUM_COLUMN, i) / div);
		}
		peratorColumn.convertColumnIfPossible(0);
		return new LongValueColumnImpl(peratorColumn, 0);
	}
}
