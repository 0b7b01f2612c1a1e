/*
 * Stores a table of network connection records in columns: twenty-three long-valued columns held
 * by the inherited LongColumnBase, plus two separate UTF-8 string columns for the opening and
 * closing thread names. fromList splits a list of NetworkOperationsAndDetails into those columns,
 * and get(index) puts one row back together. read and write move the whole table through a
 * resource stream in a fixed order. Typed getters hand out column views over the shared storage.
 * The per-operation, throughput and average-latency getters compute a fresh one-column table from
 * the stored values on every call.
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

public class NetworkOperationsAndDetailsColumnImpl extends LongColumnBase
    implements SerializableColumn<NetworkOperationsAndDetails>, NetworkOperationsAndDetailsColumn {
  private static final long  INVALID                              = 0;

  /**
   * Version tag that write emits and read passes back to readVersion; change both sides together
   * whenever the column layout changes.
   */
  private static final int   VERSION                              = 1;
  /**
   * Each index is the previous one plus one, so the long columns run from 0 to 22. Inserting a
   * constant in the middle shifts every later index, and with it the position of that column in
   * the storage that readColumns and writeColumns handle.
   */
  private static final int   FD_COLUMN                            = 0;
  private static final int   OPEN_TIMESTAMP_COLUMN                = FD_COLUMN + 1;
  private static final int   OPENING_THREAD_ID_COLUMN             = OPEN_TIMESTAMP_COLUMN + 1;
  private static final int   CLOSE_TIMESTAMP_COLUMN               = OPENING_THREAD_ID_COLUMN + 1;
  private static final int   CLOSING_THREAD_ID_COLUMN             = CLOSE_TIMESTAMP_COLUMN + 1;
  private static final int   READ_OPERATIONS_COLUMN               = CLOSING_THREAD_ID_COLUMN + 1;
  private static final int   WRITE_OPERATIONS_COLUMN              = READ_OPERATIONS_COLUMN + 1;
  private static final int   READ_TIME_COLUMN                     = WRITE_OPERATIONS_COLUMN + 1;
  private static final int   WRITE_TIME_COLUMN                    = READ_TIME_COLUMN + 1;
  private static final int   READ_BYTES_COLUMN                    = WRITE_TIME_COLUMN + 1;
  private static final int   WRITTEN_BYTES_COLUMN                 = READ_BYTES_COLUMN + 1;
  private static final int   MIN_READ_WRITE_LATENCY_COLUMN        = WRITTEN_BYTES_COLUMN + 1;
  private static final int   MAX_READ_WRITE_LATENCY_COLUMN        = MIN_READ_WRITE_LATENCY_COLUMN + 1;
  private static final int   READ_WRITE_LATENCY_SUM_COLUMN        = MAX_READ_WRITE_LATENCY_COLUMN + 1;
  private static final int   READ_WRITE_LATENCY_COUNT_COLUMN      = READ_WRITE_LATENCY_SUM_COLUMN + 1;
  private static final int   MIN_WRITE_READ_LATENCY_COLUMN        = READ_WRITE_LATENCY_COUNT_COLUMN + 1;
  private static final int   MAX_WRITE_READ_LATENCY_COLUMN        = MIN_WRITE_READ_LATENCY_COLUMN + 1;
  private static final int   WRITE_READ_LATENCY_SUM_COLUMN        = MAX_WRITE_READ_LATENCY_COLUMN + 1;
  private static final int   WRITE_READ_LATENCY_COUNT_COLUMN      = WRITE_READ_LATENCY_SUM_COLUMN + 1;
  private static final int   MIN_DEFAULT_LATENCY_COLUMN           = WRITE_READ_LATENCY_COUNT_COLUMN + 1;
  private static final int   MAX_DEFAULT_LATENCY_COLUMN           = MIN_DEFAULT_LATENCY_COLUMN + 1;
  private static final int   DEFAULT_LATENCY_SUM_COLUMN           = MAX_DEFAULT_LATENCY_COLUMN + 1;
  private static final int   DEFAULT_LATENCY_COUNT_COLUMN         = DEFAULT_LATENCY_SUM_COLUMN + 1;

  /**
   * Equals 23, the number of long columns. The two thread-name columns are not counted here
   * because they live in their own UTF8StringColumn objects.
   */
  private static final int   NR_OF_COLUMNS                        = DEFAULT_LATENCY_COUNT_COLUMN + 1;

  /**
   * Each view wraps this table and one fixed column index, so it reads the live values of the base
   * storage. These views are built once and reused; the derived-column getters further down build
   * new objects instead.
   */
  private final LongValueColumnImpl               fdColumn                 = new LongValueColumnImpl(this, FD_COLUMN);
  private final LongValueColumnImpl               openTimestampColumn      = new LongValueColumnImpl(this, OPEN_TIMESTAMP_COLUMN);
  private final LongValueColumnImpl               closeTimestampColumn     = new LongValueColumnImpl(this, CLOSE_TIMESTAMP_COLUMN);
  private final LongValueColumnImpl               openingThreadIdColumn    = new LongValueColumnImpl(this, OPENING_THREAD_ID_COLUMN);
  /**
   * The thread names are kept outside the long storage. fromList, read and write must fill both
   * name columns with the same number of rows as the long columns, so that get(index) lines up.
   */
  private final UTF8StringColumn                  openingThreadNameColumn  = new UTF8StringColumn();
  private final LongValueColumnImpl               closingThreadIdColumn    = new LongValueColumnImpl(this, CLOSING_THREAD_ID_COLUMN);
  private final UTF8StringColumn                  closingThreadNameColumn  = new UTF8StringColumn();
  private final LongValueColumnImpl               readOperationsColumn     = new LongValueColumnImpl(this, READ_OPERATIONS_COLUMN);
  private final LongValueColumnImpl               writeOperationsColumn    = new LongValueColumnImpl(this, WRITE_OPERATIONS_COLUMN);
  private final LongValueColumnImpl               readTimeColumn           = new LongValueColumnImpl(this, READ_TIME_COLUMN);
  private final LongValueColumnImpl               writeTimeColumn          = new LongValueColumnImpl(this, WRITE_TIME_COLUMN);
  private final LongValueColumnImpl               readBytesColumn          = new LongValueColumnImpl(this, READ_BYTES_COLUMN);
  private final LongValueColumnImpl               writtenBytesColumn       = new LongValueColumnImpl(this, WRITTEN_BYTES_COLUMN);
  private final LongValueColumnImpl               minReadWriteLatencyColumn    = new LongValueColumnImpl(this, MIN_READ_WRITE_LATENCY_COLUMN);
  private final LongValueColumnImpl               maxReadWriteLatencyColumn    = new LongValueColumnImpl(this, MAX_READ_WRITE_LATENCY_COLUMN);
  private final LongValueColumnImpl               readWriteLatencySumColumn    = new LongValueColumnImpl(this, READ_WRITE_LATENCY_SUM_COLUMN);
  private final LongValueColumnImpl               readWriteLatencyCountColumn  = new LongValueColumnImpl(this, READ_WRITE_LATENCY_COUNT_COLUMN);
  private final LongValueColumnImpl               minWriteReadLatencyColumn    = new LongValueColumnImpl(this, MIN_WRITE_READ_LATENCY_COLUMN);
  private final LongValueColumnImpl               maxWriteReadLatencyColumn    = new LongValueColumnImpl(this, MAX_WRITE_READ_LATENCY_COLUMN);
  private final LongValueColumnImpl               writeReadLatencySumColumn    = new LongValueColumnImpl(this, WRITE_READ_LATENCY_SUM_COLUMN);
  private final LongValueColumnImpl               writeReadLatencyCountColumn  = new LongValueColumnImpl(this, WRITE_READ_LATENCY_COUNT_COLUMN);
  private final LongValueColumnImpl               minDefaultLatencyColumn    = new LongValueColumnImpl(this, MIN_DEFAULT_LATENCY_COLUMN);
  private final LongValueColumnImpl               maxDefaultLatencyColumn    = new LongValueColumnImpl(this, MAX_DEFAULT_LATENCY_COLUMN);
  private final LongValueColumnImpl               defaultLatencySumColumn    = new LongValueColumnImpl(this, DEFAULT_LATENCY_SUM_COLUMN);
  private final LongValueColumnImpl               defaultLatencyCountColumn  = new LongValueColumnImpl(this, DEFAULT_LATENCY_COUNT_COLUMN);

  /**
   * Field initializers, including the views that capture this, run only after super has sized the
   * base for NR_OF_COLUMNS columns.
   */
  public NetworkOperationsAndDetailsColumnImpl() {
    super(NR_OF_COLUMNS);
  }

  /**
   * Replaces the whole table's contents with the given rows, keeping list order as row order. An
   * empty list gives zero-length arrays, and a null list fails at size().
   */
  @Override
  public void fromList(List<NetworkOperationsAndDetails> list) {
    final int nrOfRows = list.size();
    // The returned array is the base's per-column storage; each slot below is assigned a fresh row
    // array before anything reads it.
    long[][] values = setNrOfRows(nrOfRows);

    values[FD_COLUMN] = new long[nrOfRows];
    for (int i=0; i<nrOfRows; ++i) {
      values[FD_COLUMN][i] = list.get(i).getFd();
    }
    // The same pattern repeats for every column: fill the array completely first, then pass the
    // finished column to convertColumnIfPossible.
    convertColumnIfPossible(FD_COLUMN);

    values[OPEN_TIMESTAMP_COLUMN] = new long[nrOfRows];
    for (int i=0; i<nrOfRows; ++i) {
      values[OPEN_TIMESTAMP_COLUMN][i] = list.get(i).getOpenTimestamp();
    }
    convertColumnIfPossible(OPEN_TIMESTAMP_COLUMN);

    values[OPENING_THREAD_ID_COLUMN] = new long[nrOfRows];
    for (int i=0; i<nrOfRows; ++i) {
      values[OPENING_THREAD_ID_COLUMN][i] = list.get(i).getOpeningThreadId();
    }
    convertColumnIfPossible(OPENING_THREAD_ID_COLUMN);

    values[CLOSE_TIMESTAMP_COLUMN] = new long[nrOfRows];
    for (int i=0; i<nrOfRows; ++i) {
      values[CLOSE_TIMESTAMP_COLUMN][i] = list.get(i).getCloseTimestamp();
    }
    convertColumnIfPossible(CLOSE_TIMESTAMP_COLUMN);

    values[CLOSING_THREAD_ID_COLUMN] = new long[nrOfRows];
    for (int i=0; i<nrOfRows; ++i) {
      values[CLOSING_THREAD_ID_COLUMN][i] = list.get(i).getClosingThreadId();
    }
    convertColumnIfPossible(CLOSING_THREAD_ID_COLUMN);

    values[READ_OPERATIONS_COLUMN] = new long[nrOfRows];
    for (int i=0; i<nrOfRows; ++i) {
      values[READ_OPERATIONS_COLUMN][i] = list.get(i).getReadOperations();
    }
    convertColumnIfPossible(READ_OPERATIONS_COLUMN);

    values[WRITE_OPERATIONS_COLUMN] = new long[nrOfRows];
    for (int i=0; i<nrOfRows; ++i) {
      values[WRITE_OPERATIONS_COLUMN][i] = list.get(i).getWriteOperations();
    }
    convertColumnIfPossible(WRITE_OPERATIONS_COLUMN);

    values[READ_TIME_COLUMN] = new long[nrOfRows];
    for (int i=0; i<nrOfRows; ++i) {
      values[READ_TIME_COLUMN][i] = list.get(i).getReadTime();
    }
    convertColumnIfPossible(READ_TIME_COLUMN);

    values[WRITE_TIME_COLUMN] = new long[nrOfRows];
    for (int i=0; i<nrOfRows; ++i) {
      values[WRITE_TIME_COLUMN][i] = list.get(i).getWriteTime();
    }
    convertColumnIfPossible(WRITE_TIME_COLUMN);

    values[READ_BYTES_COLUMN] = new long[nrOfRows];
    for (int i=0; i<nrOfRows; ++i) {
      values[READ_BYTES_COLUMN][i] = list.get(i).getReadBytes();
    }
    convertColumnIfPossible(READ_BYTES_COLUMN);

    values[WRITTEN_BYTES_COLUMN] = new long[nrOfRows];
    for (int i=0; i<nrOfRows; ++i) {
      values[WRITTEN_BYTES_COLUMN][i] = list.get(i).getWrittenBytes();
    }
    convertColumnIfPossible(WRITTEN_BYTES_COLUMN);
    
    // Both name arrays are filled in a single pass over the list and keep the same row indexes as
    // the long columns.
    UTF8String [] openingNames = new UTF8String[nrOfRows];
    UTF8String [] closingNames = new UTF8String[nrOfRows];
    for (int i=0; i<nrOfRows; ++i) {
      openingNames[i] = list.get(i).getOpeningThreadName();
      closingNames[i] = list.get(i).getClosingThreadName();
    }
    openingThreadNameColumn.setList(openingNames);
    closingThreadNameColumn.setList(closingNames);

    values[MIN_READ_WRITE_LATENCY_COLUMN] = new long[nrOfRows];
    for (int i=0; i<nrOfRows; ++i) {
      values[MIN_READ_WRITE_LATENCY_COLUMN][i] = list.get(i).getMinReadWriteLatency();
    }
    convertColumnIfPossible(MIN_READ_WRITE_LATENCY_COLUMN);

    values[MAX_READ_WRITE_LATENCY_COLUMN] = new long[nrOfRows];
    for (int i=0; i<nrOfRows; ++i) {
      values[MAX_READ_WRITE_LATENCY_COLUMN][i] = list.get(i).getMaxReadWriteLatency();
    }
    convertColumnIfPossible(MAX_READ_WRITE_LATENCY_COLUMN);

    values[READ_WRITE_LATENCY_SUM_COLUMN] = new long[nrOfRows];
    for (int i=0; i<nrOfRows; ++i) {
      values[READ_WRITE_LATENCY_SUM_COLUMN][i] = list.get(i).getReadWriteLatencySum();
    }
    convertColumnIfPossible(READ_WRITE_LATENCY_SUM_COLUMN);

    values[READ_WRITE_LATENCY_COUNT_COLUMN] = new long[nrOfRows];
    for (int i=0; i<nrOfRows; ++i) {
      values[READ_WRITE_LATENCY_COUNT_COLUMN][i] = list.get(i).getReadWriteLatencyCount();
    }
    convertColumnIfPossible(READ_WRITE_LATENCY_COUNT_COLUMN);

    values[MIN_WRITE_READ_LATENCY_COLUMN] = new long[nrOfRows];
    for (int i=0; i<nrOfRows; ++i) {
      values[MIN_WRITE_READ_LATENCY_COLUMN][i] = list.get(i).getMinWriteReadLatency();
    }
    convertColumnIfPossible(MIN_WRITE_READ_LATENCY_COLUMN);

    values[MAX_WRITE_READ_LATENCY_COLUMN] = new long[nrOfRows];
    for (int i=0; i<nrOfRows; ++i) {
      values[MAX_WRITE_READ_LATENCY_COLUMN][i] = list.get(i).getMaxWriteReadLatency();
    }
    convertColumnIfPossible(MAX_WRITE_READ_LATENCY_COLUMN);

    values[WRITE_READ_LATENCY_SUM_COLUMN] = new long[nrOfRows];
    for (int i=0; i<nrOfRows; ++i) {
      values[WRITE_READ_LATENCY_SUM_COLUMN][i] = list.get(i).getWriteReadLatencySum();
    }
    convertColumnIfPossible(WRITE_READ_LATENCY_SUM_COLUMN);

    values[WRITE_READ_LATENCY_COUNT_COLUMN] = new long[nrOfRows];
    for (int i=0; i<nrOfRows; ++i) {
      values[WRITE_READ_LATENCY_COUNT_COLUMN][i] = list.get(i).getWriteReadLatencyCount();
    }
    convertColumnIfPossible(WRITE_READ_LATENCY_COUNT_COLUMN);

    values[MIN_DEFAULT_LATENCY_COLUMN] = new long[nrOfRows];
    for (int i=0; i<nrOfRows; ++i) {
      values[MIN_DEFAULT_LATENCY_COLUMN][i] = list.get(i).getMinDefaultLatency();
    }
    convertColumnIfPossible(MIN_DEFAULT_LATENCY_COLUMN);

    values[MAX_DEFAULT_LATENCY_COLUMN] = new long[nrOfRows];
    for (int i=0; i<nrOfRows; ++i) {
      values[MAX_DEFAULT_LATENCY_COLUMN][i] = list.get(i).getMaxDefaultLatency();
    }
    convertColumnIfPossible(MAX_DEFAULT_LATENCY_COLUMN);

    values[DEFAULT_LATENCY_SUM_COLUMN] = new long[nrOfRows];
    for (int i=0; i<nrOfRows; ++i) {
      values[DEFAULT_LATENCY_SUM_COLUMN][i] = list.get(i).getDefaultLatencySum();
    }
    convertColumnIfPossible(DEFAULT_LATENCY_SUM_COLUMN);

    values[DEFAULT_LATENCY_COUNT_COLUMN] = new long[nrOfRows];
    for (int i=0; i<nrOfRows; ++i) {
      values[DEFAULT_LATENCY_COUNT_COLUMN][i] = list.get(i).getDefaultLatencyCount();
    }
    convertColumnIfPossible(DEFAULT_LATENCY_COUNT_COLUMN);
  }

  /**
   * Builds a new record from row index; the index must lie within the current row count of the
   * base and of both name columns.
   */
  @Override
  public NetworkOperationsAndDetails get(int index) {
    // The argument order follows the record constructor, not the column indexes. Bytes come before
    // times, and times come before operation counts, so a swap here compiles but silently mixes up
    // fields.
    return new NetworkOperationsAndDetails(
        getValue(FD_COLUMN, index),
        getValue(OPEN_TIMESTAMP_COLUMN, index),
        getValue(OPENING_THREAD_ID_COLUMN, index),
        openingThreadNameColumn.get(index),
        getValue(CLOSE_TIMESTAMP_COLUMN, index),
        getValue(CLOSING_THREAD_ID_COLUMN, index),
        closingThreadNameColumn.get(index),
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
   * Loads a table written by write, in the same order: version, all long columns, opening names,
   * then closing names. Any reordering on one side breaks the other.
   */
  @Override
  public void read(ResourceReader reader, ProgressReporter progressReporter)
      throws IOException {
    reader.readVersion(VERSION);
    readColumns(reader, progressReporter);
    openingThreadNameColumn.read(reader, progressReporter);
    closingThreadNameColumn.read(reader, progressReporter);
  }

  /**
   * Writes the version, then every long column through writeColumns, then the two name columns.
   * The order is the contract that read depends on.
   */
  @Override
  public void write(ResourceWriter writer, ProgressReporter progressReporter)
      throws IOException {
    writer.writeVersion(VERSION);
    writeColumns(writer, progressReporter);
    openingThreadNameColumn.write(writer, progressReporter);
    closingThreadNameColumn.write(writer, progressReporter);
  }

  /**
   * Adds the base estimate for the long columns to twice the opening-name column's estimate, which
   * stands in for both name columns.
   */
  @Override
  public long getWork(int operations) {
    return super.getWork(operations) + 2L*openingThreadNameColumn.getWork(operations);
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

  /**
   * Returns the shared view, so reading it reflects the current contents, including anything
   * loaded later by fromList or read.
   */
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
   * Builds a new one-column table of bytes read per read operation on each call; nothing is
   * cached. Rows with zero read operations yield 0 instead of dividing by zero.
   */
  @Override
  public LongValueColumn getReadBytesPerOperationColumn() {
    LongColumnBase column = new LongColumnBase(1);
    final int nrOfRows = size();
    long rowValues[][] = column.setNrOfRows(nrOfRows);

    rowValues[0] = new long[nrOfRows];
    for (int i=0; i<nrOfRows; ++i) {
      long nrOfReadOperations = getValue(READ_OPERATIONS_COLUMN, i);
      // Long division truncates: 1000 bytes over 3 operations stores 333.
      rowValues[0][i] = nrOfReadOperations == 0 ? 0 : getValue(READ_BYTES_COLUMN, i) / nrOfReadOperations;
    }
    column.convertColumnIfPossible(0);
    
    // The result wraps the temporary one-column table at index 0 and is independent of this
    // table's storage.
    return new LongValueColumnImpl(column, 0);
  }

  /**
   * Computes read bytes scaled by 1E9 and divided by read time, so with a time in nanoseconds the
   * value is bytes per second. A read time of 0 gives 0.
   */
  @Override
  public LongValueColumn getReadTroughputColumn() {
    LongColumnBase column = new LongColumnBase(1);
    final int nrOfRows = size();
    long rowValues[][] = column.setNrOfRows(nrOfRows);

    rowValues[0] = new long[nrOfRows];
    for (int i=0; i<nrOfRows; ++i) {
      long readTime = getValue(READ_TIME_COLUMN, i);
      // Multiplying by the double 1E9 moves the arithmetic into double before dividing, so the
      // long product cannot overflow. For example, 5000 bytes over a time of 2,000,000 gives 5000
      // * 1E9 / 2E6 = 2,500,000, and the cast then truncates any fraction toward zero.
      rowValues[0][i] = readTime == 0 ? 0 : (long)(getValue(READ_BYTES_COLUMN, i) * 1E9 / (double)readTime);
    }
    column.convertColumnIfPossible(0);
    
    return new LongValueColumnImpl(column, 0);
  }

  /**
   * Average read time per read operation, with truncating long division. Rows with no read
   * operations give 0.
   */
  @Override
  public LongValueColumn getTimePerReadOperationColumn() {
    LongColumnBase column = new LongColumnBase(1);
    final int nrOfRows = size();
    long rowValues[][] = column.setNrOfRows(nrOfRows);

    rowValues[0] = new long[nrOfRows];
    for (int i=0; i<nrOfRows; ++i) {
      long nrOfReadOperations = getValue(READ_OPERATIONS_COLUMN, i);
      rowValues[0][i] = nrOfReadOperations == 0 ? 0 : getValue(READ_TIME_COLUMN, i) / nrOfReadOperations;
    }
    column.convertColumnIfPossible(0);
    
    return new LongValueColumnImpl(column, 0);
  }

  /**
   * Average write time per write operation. For example, a write time of 900 over 4 operations
   * stores 225, and 0 operations store 0.
   */
  @Override
  public LongValueColumn getTimePerWriteOperationColumn() {
    LongColumnBase column = new LongColumnBase(1);
    final int nrOfRows = size();
    long rowValues[][] = column.setNrOfRows(nrOfRows);

    rowValues[0] = new long[nrOfRows];
    for (int i=0; i<nrOfRows; ++i) {
      long nrOfWriteOperations = getValue(WRITE_OPERATIONS_COLUMN, i);
      rowValues[0][i] = nrOfWriteOperations == 0 ? 0 : getValue(WRITE_TIME_COLUMN, i) / nrOfWriteOperations;
    }
    column.convertColumnIfPossible(0);
    
    return new LongValueColumnImpl(column, 0);
  }

  /**
   * Mirrors the read throughput using written bytes and write time, with the same 1E9 scaling, the
   * same double arithmetic and 0 for a zero write time.
   */
  @Override
  public LongValueColumn getWriteThroughputColumn() {
    LongColumnBase column = new LongColumnBase(1);
    final int nrOfRows = size();
    long rowValues[][] = column.setNrOfRows(nrOfRows);

    rowValues[0] = new long[nrOfRows];
    for (int i=0; i<nrOfRows; ++i) {
      long writeTime = getValue(WRITE_TIME_COLUMN, i);
      rowValues[0][i] = writeTime == 0 ? 0 : (long)(getValue(WRITTEN_BYTES_COLUMN, i) * 1E9 / (double)writeTime);
    }
    column.convertColumnIfPossible(0);
    
    return new LongValueColumnImpl(column, 0);
  }

  /**
   * Written bytes per write operation, truncated. A row with 0 write operations stores 0 instead
   * of raising ArithmeticException.
   */
  @Override
  public LongValueColumn getWrittenBytesPerOperationColumn() {
    LongColumnBase column = new LongColumnBase(1);
    final int nrOfRows = size();
    long rowValues[][] = column.setNrOfRows(nrOfRows);

    rowValues[0] = new long[nrOfRows];
    for (int i=0; i<nrOfRows; ++i) {
      long nrOfWriteOperations = getValue(WRITE_OPERATIONS_COLUMN, i);
      rowValues[0][i] = nrOfWriteOperations == 0 ? 0 : getValue(WRITTEN_BYTES_COLUMN, i) / nrOfWriteOperations;
    }
    column.convertColumnIfPossible(0);
    
    return new LongValueColumnImpl(column, 0);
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

  /**
   * Average read-write latency per row, computed as the latency sum divided by the latency count.
   * For example, a sum of 10 over a count of 4 stores 2, and a count of 0 stores 0.
   */
  @Override
  public LongValueColumn getAverageReadWriteLatencyColumn() {
    LongColumnBase column = new LongColumnBase(1);
    final int nrOfRows = size();
    long rowValues[][] = column.setNrOfRows(nrOfRows);

    rowValues[0] = new long[nrOfRows];
    for (int i=0; i<nrOfRows; ++i) {
      long nrOfReadWriteLatencyValues = getValue(READ_WRITE_LATENCY_COUNT_COLUMN, i);
      rowValues[0][i] = nrOfReadWriteLatencyValues == 0 ? 0 : getValue(READ_WRITE_LATENCY_SUM_COLUMN, i) / nrOfReadWriteLatencyValues;
    }
    column.convertColumnIfPossible(0);
    
    return new LongValueColumnImpl(column, 0);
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
   * Same computation as the read-write average but over the write-read sum and count columns,
   * rebuilt on each call.
   */
  @Override
  public LongValueColumn getAverageWriteReadLatencyColumn() {
    LongColumnBase column = new LongColumnBase(1);
    final int nrOfRows = size();
    long rowValues[][] = column.setNrOfRows(nrOfRows);

    rowValues[0] = new long[nrOfRows];
    for (int i=0; i<nrOfRows; ++i) {
      long nrOfWriteReadLatencyValues = getValue(WRITE_READ_LATENCY_COUNT_COLUMN, i);
      rowValues[0][i] = nrOfWriteReadLatencyValues == 0 ? 0 : getValue(WRITE_READ_LATENCY_SUM_COLUMN, i) / nrOfWriteReadLatencyValues;
    }
    column.convertColumnIfPossible(0);
    
    return new LongValueColumnImpl(column, 0);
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
   * Average default latency as sum over count with long truncation; rows whose count is 0 get 0.
   */
  @Override
  public LongValueColumn getAverageDefaultLatencyColumn() {
    LongColumnBase column = new LongColumnBase(1);
    final int nrOfRows = size();
    long rowValues[][] = column.setNrOfRows(nrOfRows);

    rowValues[0] = new long[nrOfRows];
    for (int i=0; i<nrOfRows; ++i) {
      long nrOfDefaultLatencyValues = getValue(DEFAULT_LATENCY_COUNT_COLUMN, i);
      rowValues[0][i] = nrOfDefaultLatencyValues == 0 ? 0 : getValue(DEFAULT_LATENCY_SUM_COLUMN, i) / nrOfDefaultLatencyValues;
    }
    column.convertColumnIfPossible(0);
    
    return new LongValueColumnImpl(column, 0);
  }

}
