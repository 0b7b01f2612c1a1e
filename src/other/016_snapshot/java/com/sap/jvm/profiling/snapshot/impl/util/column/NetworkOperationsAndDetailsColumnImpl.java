/*
 * Holds per-socket network statistics as 23 long columns in the LongColumnBase superclass, plus
 * two separate UTF8StringColumn objects for the opening and closing thread names. fromList fills
 * the columns from a list of NetworkOperationsAndDetails records. get rebuilds one record from a
 * single row. read and write move the version, then the long columns, then the opening names and
 * finally the closing names, so both methods must keep that order. The plain getters return column
 * views created at construction. The derived getters compute per-row ratios into a new one-column
 * LongColumnBase on every call, using 0 wherever the divisor is zero.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.net.NetworkOperationsAndDetails;
import com.sap.jvm.profiling.snapshot.net.NetworkOperationsAndDetailsColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongColumnBase;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumnImpl;

import java.io.IOException;
import java.util.List;

/**
 * Persistent columnar representation of {@link NetworkOperationsAndDetails}.
 */
public class NetworkOperationsAndDetailsColumnImpl extends LongColumnBase
		implements SerializableColumn<NetworkOperationsAndDetails>, NetworkOperationsAndDetailsColumn {
	/**
	 * Sentinel compared against the latency count in the three average methods. A count equal to
	 * it yields an average of 0 instead of a division by zero.
	 */
	private static final long INVALID = 0;

	/**
	 * write stores this before any column data, and read passes it to readVersion first. Both
	 * sides therefore use the same value for the layout below.
	 */
	private static final int VERSION = 1;
	/**
	 * Each index selects a slot in the base class's value arrays and is also the id handed to the
	 * matching LongValueColumnImpl. fromList fills slots 0 to 10 with literal numbers, so these
	 * eleven constants must keep the values 0 to 10 in this order.
	 */
	private static final int FD_COLUMN = 0;
	private static final int OPEN_TIMESTAMP_COLUMN = 1;
	private static final int OPENING_THREAD_ID_COLUMN = 2;
	private static final int CLOSE_TIMESTAMP_COLUMN = 3;
	private static final int CLOSING_THREAD_ID_COLUMN = 4;
	private static final int READ_OPERATIONS_COLUMN = 5;
	private static final int WRITE_OPERATIONS_COLUMN = 6;
	private static final int READ_TIME_COLUMN = 7;
	private static final int WRITE_TIME_COLUMN = 8;
	private static final int READ_BYTES_COLUMN = 9;
	private static final int WRITTEN_BYTES_COLUMN = 10;

	/**
	 * Unlike the first eleven, fromList addresses these latency slots by constant name.
	 * Renumbering them needs no change there, but they must stay below NR_OF_COLUMNS and must not
	 * collide with 0 to 10.
	 */
	private static final int MIN_READ_WRITE_LATENCY_COLUMN = 11;
	private static final int MAX_READ_WRITE_LATENCY_COLUMN = 12;
	private static final int READ_WRITE_LATENCY_SUM_COLUMN = 13;
	private static final int READ_WRITE_LATENCY_COUNT_COLUMN = 14;
	private static final int MIN_WRITE_READ_LATENCY_COLUMN = 15;
	private static final int MAX_WRITE_READ_LATENCY_COLUMN = 16;
	private static final int WRITE_READ_LATENCY_SUM_COLUMN = 17;
	private static final int WRITE_READ_LATENCY_COUNT_COLUMN = 18;
	private static final int MIN_DEFAULT_LATENCY_COLUMN = 19;
	private static final int MAX_DEFAULT_LATENCY_COLUMN = 20;
	private static final int DEFAULT_LATENCY_SUM_COLUMN = 21;
	private static final int DEFAULT_LATENCY_COUNT_COLUMN = 22;

	/**
	 * Passed to the superclass as the number of long columns and must be one more than the highest
	 * index (22). The two thread-name columns are separate objects and are not counted here.
	 */
	private static final int NR_OF_COLUMNS = 23;


	/** The socket's file descriptor. */
	private final LongValueColumnImpl fdColumn = new LongValueColumnImpl(this, FD_COLUMN);
	/** Timestamp of opening the socket. */
	private final LongValueColumnImpl openTimestampColumn = new LongValueColumnImpl(this, OPEN_TIMESTAMP_COLUMN);
	/** Timestamp of closing the socket. */
	private final LongValueColumnImpl closeTimestampColumn = new LongValueColumnImpl(this, CLOSE_TIMESTAMP_COLUMN);
	/** The thread id of the thread opening the socket. */
	private final LongValueColumnImpl openingThreadIdColumn = new LongValueColumnImpl(this, OPENING_THREAD_ID_COLUMN);
	/** The thread name of the thread opening the socket. */
	private final UTF8StringColumn openingThreadNameColumn;
	/** The thread id of the thread closing the socket. */
	private final LongValueColumnImpl closingThreadIdColumn = new LongValueColumnImpl(this, CLOSING_THREAD_ID_COLUMN);
	/** The thread name of the thread closing the socket. */
	private final UTF8StringColumn closingThreadNameColumn;
	/** Number of read operations. */
	private final LongValueColumnImpl readOperationsColumn = new LongValueColumnImpl(this,
			READ_OPERATIONS_COLUMN);
	/** Number of write operations. */
	private final LongValueColumnImpl writeOperationsColumn = new LongValueColumnImpl(this,
			WRITE_OPERATIONS_COLUMN);
	/** Overall time spent on socket read operations in ns. */
	private final LongValueColumnImpl readTimeColumn = new LongValueColumnImpl(this,
			READ_TIME_COLUMN);
	/** Overall time spent on socket write operations in ns. */
	private final LongValueColumnImpl writeTimeColumn = new LongValueColumnImpl(this,
			WRITE_TIME_COLUMN);
	/** The number of read bytes. */
	private final LongValueColumnImpl readBytesColumn = new LongValueColumnImpl(this, READ_BYTES_COLUMN);
	/** The number of written bytes. */
	private final LongValueColumnImpl writtenBytesColumn = new LongValueColumnImpl(this, WRITTEN_BYTES_COLUMN);

	/**
	 * The minimum latency in Nanoseconds of a read operation after a previous write operation on the socket.
	 */
	private final LongValueColumnImpl minReadWriteLatencyColumn = new LongValueColumnImpl(this,
			MIN_READ_WRITE_LATENCY_COLUMN);
	/**
	 * The maximum latency in Nanoseconds of a read operation after a previous write operation on the socket.
	 */
	private final LongValueColumnImpl maxReadWriteLatencyColumn = new LongValueColumnImpl(this,
			MAX_READ_WRITE_LATENCY_COLUMN);
	/**
	 * Sum of the latencies of read operations after previous write operations on the socket.
	 */
	private final LongValueColumnImpl readWriteLatencySumColumn = new LongValueColumnImpl(this,
			READ_WRITE_LATENCY_SUM_COLUMN);
	/**
	 * Number of latency in Nanoseconds of a read operation after a previous write operation measured on the socket.
	 */
	private final LongValueColumnImpl readWriteLatencyCountColumn = new LongValueColumnImpl(this,
			READ_WRITE_LATENCY_COUNT_COLUMN);
	/**
	 * The minimum latency in Nanoseconds of a write operation after a previous read operation on the socket.
	 */
	private final LongValueColumnImpl minWriteReadLatencyColumn = new LongValueColumnImpl(this,
			MIN_WRITE_READ_LATENCY_COLUMN);
	/**
	 * The maximum latency in Nanoseconds of a write operation after a previous read operation on the socket.
	 */
	private final LongValueColumnImpl maxWriteReadLatencyColumn = new LongValueColumnImpl(this,
			MAX_WRITE_READ_LATENCY_COLUMN);
	/**
	 * Sum of the latencies of write operations after previous read operations on the socket.
	 */
	private final LongValueColumnImpl writeReadLatencySumColumn = new LongValueColumnImpl(this,
			WRITE_READ_LATENCY_SUM_COLUMN);
	/**
	 * Number of latency in Nanoseconds of a write operation after a previous read operation measured on the socket.
	 */
	private final LongValueColumnImpl writeReadLatencyCountColumn = new LongValueColumnImpl(this,
			WRITE_READ_LATENCY_COUNT_COLUMN);

	/**
	 * The minimum of the latencies of operations of the same type (read/read or write/write) on the socket.
	 */
	private final LongValueColumnImpl minDefaultLatencyColumn = new LongValueColumnImpl(this,
			MIN_DEFAULT_LATENCY_COLUMN);
	/**
	 * The maximum of the latencies of operations of the same type (read/read or write/write) on the socket.
	 */
	private final LongValueColumnImpl maxDefaultLatencyColumn = new LongValueColumnImpl(this,
			MAX_DEFAULT_LATENCY_COLUMN);
	/**
	 * Sum of the latencies of operations of the same type (read/read or write/write) on the socket.
	 */
	private final LongValueColumnImpl defaultLatencySumColumn = new LongValueColumnImpl(this,
			DEFAULT_LATENCY_SUM_COLUMN);
	/**
	 * Number of latency in Nanoseconds of operations of the same type (read/read or write/write) measured on the socket.
	 */
	private final LongValueColumnImpl defaultLatencyCountColumn = new LongValueColumnImpl(this,
			DEFAULT_LATENCY_COUNT_COLUMN);

	/**
	 * The superclass is sized before the field initializers create the LongValueColumnImpl views
	 * that reference it. The name columns are built in the body and stay empty until fromList or
	 * read fills them.
	 */
	public NetworkOperationsAndDetailsColumnImpl() {
		// Reserves the 23 long column slots that every index constant refers to.
		super(NR_OF_COLUMNS);
		openingThreadNameColumn = new UTF8StringColumn();
		closingThreadNameColumn = new UTF8StringColumn();
	}

	/**
	 * Replaces the whole table from the list. Each long column is filled the same way: a fresh
	 * array of one value per record, copied via the record's getter, then passed to
	 * convertColumnIfPossible before the next column starts. An empty list gives zero rows and
	 * zero-length arrays in every column.
	 */
	@Override
	public void fromList(List<NetworkOperationsAndDetails> list) {
		int nrOfRows = list.size();
		// The outer array returned here is where each column's row array is stored, one slot per
		// index constant.
		long[][] values = setNrOfRows(nrOfRows);

		// Literal 0 is FD_COLUMN. The literals 1 to 10 below likewise stand for
		// OPEN_TIMESTAMP_COLUMN through WRITTEN_BYTES_COLUMN in declared order.
		values[0] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; ++i) {
			values[0][i] = list.get(i).getFd();
		}
		// Runs once per column, right after that column's array is complete, so it always sees a
		// fully populated column.
		convertColumnIfPossible(0);

		// Slot 1, the open timestamp.
		values[1] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; ++i) {
			values[1][i] = list.get(i).getOpenTimestamp();
		}
		convertColumnIfPossible(1);

		// Slot 2, the opening thread id.
		values[2] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; ++i) {
			values[2][i] = list.get(i).getOpeningThreadId();
		}
		convertColumnIfPossible(2);

		// Slot 3, the close timestamp.
		values[3] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; ++i) {
			values[3][i] = list.get(i).getCloseTimestamp();
		}
		convertColumnIfPossible(3);

		// Slot 4, the closing thread id.
		values[4] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; ++i) {
			values[4][i] = list.get(i).getClosingThreadId();
		}
		convertColumnIfPossible(4);

		// Slots 5 and 6 hold operation counts. The derived per-operation getters later divide by
		// them.
		values[5] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; ++i) {
			values[5][i] = list.get(i).getReadOperations();
		}
		convertColumnIfPossible(5);

		values[6] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; ++i) {
			values[6][i] = list.get(i).getWriteOperations();
		}
		convertColumnIfPossible(6);

		// Slots 7 and 8 hold the read and write time in nanoseconds. The throughput and
		// time-per-operation getters divide by them.
		values[7] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; ++i) {
			values[7][i] = list.get(i).getReadTime();
		}
		convertColumnIfPossible(7);

		values[8] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; ++i) {
			values[8][i] = list.get(i).getWriteTime();
		}
		convertColumnIfPossible(8);

		// Slots 9 and 10 hold byte totals, the numerators for the throughput and
		// bytes-per-operation getters.
		values[9] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; ++i) {
			values[9][i] = list.get(i).getReadBytes();
		}
		convertColumnIfPossible(9);

		values[10] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; ++i) {
			values[10][i] = list.get(i).getWrittenBytes();
		}
		convertColumnIfPossible(10);

		// we populate the openingThreadNameColumn & closingThreadNameColumn by
		// collecting the values from the list on the row level
		UTF8String[] openingThreadNames = new UTF8String[nrOfRows];
		// Both name arrays are filled in one pass over the rows, so index i in each matches
		// long-column row i.
		UTF8String[] closingThreadNames = new UTF8String[nrOfRows];
		for (int rowIndex = 0; rowIndex < nrOfRows; rowIndex++) {
			openingThreadNames[rowIndex] = list.get(rowIndex).getOpeningThreadName();
			closingThreadNames[rowIndex] = list.get(rowIndex).getClosingThreadName();
		}
		// and pass them to the thread names
		openingThreadNameColumn.setList(openingThreadNames);
		// The closing names go to their own column. write and read handle it after the opening
		// names.
		closingThreadNameColumn.setList(closingThreadNames);
		// The latency slots use the named constants but follow the same fill-then-convert pattern
		// as slots 0 to 10.
		values[MIN_READ_WRITE_LATENCY_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; ++i) {
			values[MIN_READ_WRITE_LATENCY_COLUMN][i] = list.get(i).getMinReadWriteLatency();
		}
		convertColumnIfPossible(MIN_READ_WRITE_LATENCY_COLUMN);

		// For each latency kind the min, max, sum and count columns sit in consecutive slots. The
		// average getters pair the sum and count slots of the same kind.
		values[MAX_READ_WRITE_LATENCY_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; ++i) {
			values[MAX_READ_WRITE_LATENCY_COLUMN][i] = list.get(i).getMaxReadWriteLatency();
		}
		convertColumnIfPossible(MAX_READ_WRITE_LATENCY_COLUMN);

		values[READ_WRITE_LATENCY_SUM_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; ++i) {
			values[READ_WRITE_LATENCY_SUM_COLUMN][i] = list.get(i).getReadWriteLatencySum();
		}
		convertColumnIfPossible(READ_WRITE_LATENCY_SUM_COLUMN);

		values[READ_WRITE_LATENCY_COUNT_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; ++i) {
			values[READ_WRITE_LATENCY_COUNT_COLUMN][i] = list.get(i).getReadWriteLatencyCount();
		}
		convertColumnIfPossible(READ_WRITE_LATENCY_COUNT_COLUMN);

		// Write-after-read latencies occupy slots 15 to 18.
		values[MIN_WRITE_READ_LATENCY_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; ++i) {
			values[MIN_WRITE_READ_LATENCY_COLUMN][i] = list.get(i).getMinWriteReadLatency();
		}
		convertColumnIfPossible(MIN_WRITE_READ_LATENCY_COLUMN);

		values[MAX_WRITE_READ_LATENCY_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; ++i) {
			values[MAX_WRITE_READ_LATENCY_COLUMN][i] = list.get(i).getMaxWriteReadLatency();
		}
		convertColumnIfPossible(MAX_WRITE_READ_LATENCY_COLUMN);

		values[WRITE_READ_LATENCY_SUM_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; ++i) {
			values[WRITE_READ_LATENCY_SUM_COLUMN][i] = list.get(i).getWriteReadLatencySum();
		}
		convertColumnIfPossible(WRITE_READ_LATENCY_SUM_COLUMN);

		values[WRITE_READ_LATENCY_COUNT_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; ++i) {
			values[WRITE_READ_LATENCY_COUNT_COLUMN][i] = list.get(i).getWriteReadLatencyCount();
		}
		convertColumnIfPossible(WRITE_READ_LATENCY_COUNT_COLUMN);

		// Same-type latencies occupy slots 19 to 22, the last slots covered by NR_OF_COLUMNS.
		values[MIN_DEFAULT_LATENCY_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; ++i) {
			values[MIN_DEFAULT_LATENCY_COLUMN][i] = list.get(i).getMinDefaultLatency();
		}
		convertColumnIfPossible(MIN_DEFAULT_LATENCY_COLUMN);

		values[MAX_DEFAULT_LATENCY_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; ++i) {
			values[MAX_DEFAULT_LATENCY_COLUMN][i] = list.get(i).getMaxDefaultLatency();
		}
		convertColumnIfPossible(MAX_DEFAULT_LATENCY_COLUMN);

		values[DEFAULT_LATENCY_SUM_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; ++i) {
			values[DEFAULT_LATENCY_SUM_COLUMN][i] = list.get(i).getDefaultLatencySum();
		}
		convertColumnIfPossible(DEFAULT_LATENCY_SUM_COLUMN);

		values[DEFAULT_LATENCY_COUNT_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; ++i) {
			values[DEFAULT_LATENCY_COUNT_COLUMN][i] = list.get(i).getDefaultLatencyCount();
		}
		convertColumnIfPossible(DEFAULT_LATENCY_COUNT_COLUMN);
	}

	/**
	 * Builds a new record on each call; nothing is cached. The argument order does not follow the
	 * index constants: read and written bytes come before read and write time, which come before
	 * the operation counts. Any reordering must follow the record constructor's parameter list,
	 * not the column numbering.
	 */
	@Override
	public NetworkOperationsAndDetails get(int row) {
		return new NetworkOperationsAndDetails(getValue(FD_COLUMN, row), getValue(OPEN_TIMESTAMP_COLUMN, row),
				getValue(OPENING_THREAD_ID_COLUMN, row), openingThreadNameColumn.get(row),
				getValue(CLOSE_TIMESTAMP_COLUMN, row), getValue(CLOSING_THREAD_ID_COLUMN, row),
				closingThreadNameColumn.get(row), getValue(READ_BYTES_COLUMN, row), getValue(WRITTEN_BYTES_COLUMN, row),
				getValue(READ_TIME_COLUMN, row), getValue(WRITE_TIME_COLUMN, row),
				getValue(READ_OPERATIONS_COLUMN, row), getValue(WRITE_OPERATIONS_COLUMN, row),
				getValue(MIN_READ_WRITE_LATENCY_COLUMN, row), getValue(MAX_READ_WRITE_LATENCY_COLUMN, row),
				getValue(READ_WRITE_LATENCY_SUM_COLUMN, row), getValue(READ_WRITE_LATENCY_COUNT_COLUMN, row),
				getValue(MIN_WRITE_READ_LATENCY_COLUMN, row), getValue(MAX_WRITE_READ_LATENCY_COLUMN, row),
				getValue(WRITE_READ_LATENCY_SUM_COLUMN, row), getValue(WRITE_READ_LATENCY_COUNT_COLUMN, row),
				getValue(MIN_DEFAULT_LATENCY_COLUMN, row), getValue(MAX_DEFAULT_LATENCY_COLUMN, row),
				getValue(DEFAULT_LATENCY_SUM_COLUMN, row), getValue(DEFAULT_LATENCY_COUNT_COLUMN, row));
	}

	/**
	 * Reads the version check, then the 23 long columns, then the opening names, then the closing
	 * names. This is exactly the sequence write produces, so the two methods must be changed
	 * together.
	 */
	@Override
	public void read(ResourceReader reader, ProgressReporter progress) throws IOException {
		reader.readVersion(VERSION);
		readColumns(reader, progress);
		openingThreadNameColumn.read(reader, progress);
		closingThreadNameColumn.read(reader, progress);
	}

	/**
	 * Writes the version first, then the long columns, then the two name columns, with opening
	 * before closing, matching read.
	 */
	@Override
	public void write(ResourceWriter writer, ProgressReporter progress) throws IOException {
		writer.writeVersion(VERSION);
		writeColumns(writer, progress);
		openingThreadNameColumn.write(writer, progress);
		closingThreadNameColumn.write(writer, progress);
	}

	/**
	 * Adds the base columns' estimate to twice the opening name column's estimate. The closing
	 * name column is counted by doubling rather than by asking it directly.
	 */
	@Override
	public long getWork(int consumers) {
		return super.getWork(consumers) + 2L * openingThreadNameColumn.getWork(consumers);
	}

	/**
	 * The plain getters return the views built at field initialization. Each is tied to this
	 * object and one column index, so no copy is made per call.
	 */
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
	 * Integer division, so fractions are truncated: 1000 read bytes over 3 read operations gives
	 * 333. A row with zero read operations yields 0. Each call builds and converts a new
	 * one-column table over size() rows.
	 */
	@Override
	public LongValueColumn getReadBytesPerOperationColumn() {
		LongColumnBase result = new LongColumnBase(1);
		int nrOfSockets = size();
		long[][] values = result.setNrOfRows(nrOfSockets);
		values[0] = new long[nrOfSockets];
		for (int i = 0; i < nrOfSockets; ++i) {
			long nrOfReadOperations = getValue(READ_OPERATIONS_COLUMN, i);
			values[0][i] = nrOfReadOperations == 0 ? 0
					: getValue(READ_BYTES_COLUMN, i) / nrOfReadOperations;
		}
		result.convertColumnIfPossible(0);
		return new LongValueColumnImpl(result, 0);
	}

	/**
	 * Computes bytes per second as read bytes times 1E09 divided by read nanoseconds. The
	 * multiplication is done in double, then cast back to long. Example: 5000 bytes over 2,000,000
	 * ns gives 5000 * 1E09 / 2E06 = 2,500,000. A row with zero read time yields 0 rather than a
	 * division by zero.
	 */
	@Override
	public LongValueColumn getReadTroughputColumn() {
		LongColumnBase result = new LongColumnBase(1);
		int nrOfSockets = size();
		long[][] values = result.setNrOfRows(nrOfSockets);
		values[0] = new long[nrOfSockets];
		for (int i = 0; i < nrOfSockets; ++i) {
			long nrOfReadNs = getValue(READ_TIME_COLUMN, i);
			values[0][i] = nrOfReadNs == 0 ? 0
					: (long) (getValue(READ_BYTES_COLUMN, i) * 1E09 / nrOfReadNs);
		}
		result.convertColumnIfPossible(0);
		return new LongValueColumnImpl(result, 0);
	}

	/**
	 * Average nanoseconds per read, using truncating long division: 9000 ns over 4 reads gives
	 * 2250. Zero reads give 0.
	 */
	@Override
	public LongValueColumn getTimePerReadOperationColumn() {
		LongColumnBase result = new LongColumnBase(1);
		int nrOfSockets = size();
		long[][] values = result.setNrOfRows(nrOfSockets);
		values[0] = new long[nrOfSockets];
		for (int i = 0; i < nrOfSockets; ++i) {
			long nrOfReadOperations = getValue(READ_OPERATIONS_COLUMN, i);
			values[0][i] = nrOfReadOperations == 0 ? 0
					: getValue(READ_TIME_COLUMN, i) / nrOfReadOperations;
		}
		result.convertColumnIfPossible(0);
		return new LongValueColumnImpl(result, 0);
	}

	/**
	 * The local nrOfReadOperations actually holds the value from WRITE_OPERATIONS_COLUMN, so this
	 * is write time divided by write count. Example: 700 ns over 2 writes gives 350. Zero writes
	 * give 0.
	 */
	@Override
	public LongValueColumn getTimePerWriteOperationColumn() {
		LongColumnBase result = new LongColumnBase(1);
		int nrOfSockets = size();
		long[][] values = result.setNrOfRows(nrOfSockets);
		values[0] = new long[nrOfSockets];
		for (int i = 0; i < nrOfSockets; ++i) {
			long nrOfReadOperations = getValue(WRITE_OPERATIONS_COLUMN, i);
			values[0][i] = nrOfReadOperations == 0 ? 0
					: getValue(WRITE_TIME_COLUMN, i) / nrOfReadOperations;
		}
		result.convertColumnIfPossible(0);
		return new LongValueColumnImpl(result, 0);
	}

	/**
	 * Same formula as the read throughput but on written bytes and write time: 3000 bytes over
	 * 1,000,000 ns gives 3000 * 1E09 / 1E06 = 3,000,000 bytes per second. Zero write time gives 0.
	 */
	@Override
	public LongValueColumn getWriteThroughputColumn() {
		LongColumnBase result = new LongColumnBase(1);
		int nrOfSockets = size();
		long[][] values = result.setNrOfRows(nrOfSockets);
		values[0] = new long[nrOfSockets];
		for (int i = 0; i < nrOfSockets; ++i) {
			long nrOfWrittenNs = getValue(WRITE_TIME_COLUMN, i);
			values[0][i] = nrOfWrittenNs == 0 ? 0
					: (long) (getValue(WRITTEN_BYTES_COLUMN, i) * 1E09 / nrOfWrittenNs);
		}
		result.convertColumnIfPossible(0);
		return new LongValueColumnImpl(result, 0);
	}

	/**
	 * Written bytes divided by write operations with truncation: 10 bytes over 4 writes gives 2.
	 * Zero writes give 0.
	 */
	@Override
	public LongValueColumn getWrittenBytesPerOperationColumn() {
		LongColumnBase result = new LongColumnBase(1);
		int nrOfSockets = size();
		long[][] values = result.setNrOfRows(nrOfSockets);
		values[0] = new long[nrOfSockets];
		for (int i = 0; i < nrOfSockets; ++i) {
			long nrOfWriteOperations = getValue(WRITE_OPERATIONS_COLUMN, i);
			values[0][i] = nrOfWriteOperations == 0 ? 0
					: getValue(WRITTEN_BYTES_COLUMN, i) / nrOfWriteOperations;
		}
		result.convertColumnIfPossible(0);
		return new LongValueColumnImpl(result, 0);
	}

	/**
	 * These accessors for the read-after-write latency columns also return the preallocated views
	 * without computing anything.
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
	 * Divides the read-after-write latency sum by its count, row by row. nrOfInvocations is just
	 * the row count from size(). Example: sum 1500 and count 4 give 375. A count equal to INVALID
	 * (0) gives 0 instead of a division by zero.
	 */
	@Override
	public LongValueColumn getAverageReadWriteLatencyColumn() {
		LongColumnBase result = new LongColumnBase(1);
		int nrOfInvocations = size();
		long[][] values = result.setNrOfRows(nrOfInvocations);
		values[0] = new long[nrOfInvocations];
		for (int i = 0; i < nrOfInvocations; ++i) {
			long count = getValue(READ_WRITE_LATENCY_COUNT_COLUMN, i);
			values[0][i] = (count == INVALID ? 0L
					: (getValue(READ_WRITE_LATENCY_SUM_COLUMN, i) / count));
		}
		result.convertColumnIfPossible(0);
		return new LongValueColumnImpl(result, 0);
	}

	/**
	 * Preallocated views for the write-after-read latency slots 15 to 18.
	 */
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
	 * Same scheme as the read-after-write average but on slots 17 and 18: sum 900 and count 3 give
	 * 300. A zero count gives 0.
	 */
	@Override
	public LongValueColumn getAverageWriteReadLatencyColumn() {
		LongColumnBase result = new LongColumnBase(1);
		int nrOfInvocations = size();
		long[][] values = result.setNrOfRows(nrOfInvocations);
		values[0] = new long[nrOfInvocations];
		for (int i = 0; i < nrOfInvocations; ++i) {
			long count = getValue(WRITE_READ_LATENCY_COUNT_COLUMN, i);
			values[0][i] = (count == INVALID ? 0L
					: (getValue(WRITE_READ_LATENCY_SUM_COLUMN, i) / count));
		}
		result.convertColumnIfPossible(0);
		return new LongValueColumnImpl(result, 0);
	}

	/**
	 * Preallocated views for the same-type latency slots 19 to 22.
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
	 * Averages the same-type latencies from slots 21 and 22 with truncating division: sum 1001 and
	 * count 2 give 500. A count equal to INVALID gives 0. Like the other derived getters, it
	 * returns a view over column 0 of a new table.
	 */
	@Override
	public LongValueColumn getAverageDefaultLatencyColumn() {
		LongColumnBase result = new LongColumnBase(1);
		int nrOfInvocations = size();
		long[][] values = result.setNrOfRows(nrOfInvocations);
		values[0] = new long[nrOfInvocations];
		for (int i = 0; i < nrOfInvocations; ++i) {
			long count = getValue(DEFAULT_LATENCY_COUNT_COLUMN, i);
			values[0][i] = (count == INVALID ? 0L
					: (getValue(DEFAULT_LATENCY_SUM_COLUMN, i) / count));
		}
		result.convertColumnIfPossible(0);
		return new LongValueColumnImpl(result, 0);
	}
}
