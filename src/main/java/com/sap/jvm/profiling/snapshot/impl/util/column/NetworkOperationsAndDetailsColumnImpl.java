/*
 * Stores a list of NetworkOperationsAndDetails records column by column, so that each record field
 * lives in its own array rather than in one object per row. Twenty-three long fields are kept in
 * the sub-columns of the LongColumnBase superclass and exposed through LongValueColumnImpl views,
 * while the two thread names go into separate UTF8StringColumn instances. fromList fills every
 * column from a list, get rebuilds one record from a row, and read and write move the version, the
 * long columns and then both name columns through a resource stream in one fixed order. The ratio
 * and average getters compute a new single-column LongColumnBase from the stored values each time
 * they are called.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.net.NetworkOperationsAndDetails;
import com.sap.jvm.profiling.snapshot.net.NetworkOperationsAndDetailsColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;

import java.io.IOException;
import java.util.List;

/**
 * Rows are addressed by the same index in every column, so the long sub-columns and both name
 * columns must always be filled with the same row count.
 */
public class NetworkOperationsAndDetailsColumnImpl extends LongColumnBase implements SerializableColumn<NetworkOperationsAndDetails>,
                                                                                    NetworkOperationsAndDetailsColumn {
  /**
   * Sentinel written into derived columns when the divisor for a row is zero, which keeps long
   * division from throwing ArithmeticException; a real result of zero cannot be told apart from
   * it.
   */
  private static final long INVALID = 0L;

  /**
   * Handed to writeVersion before any column data and to readVersion before reading, so a change
   * to the serialized column layout should come with a new value here.
   */
  private static final int VERSION = 1;
  /**
   * Index of each long field inside the superclass's column array; the indexes must stay distinct
   * and within 0 to NR_OF_COLUMNS - 1, because they are used both to fill data in fromList and to
   * read it back in get and in the derived columns.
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
   * Each of the three latency kinds is kept as four columns: minimum, maximum, sum and count; the
   * averages are computed on demand from the sum and count pair.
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
   * Must equal the number of index constants above (0 through 22 gives 23); it sizes the
   * superclass's column array in the constructor.
   */
  private static final int NR_OF_COLUMNS = 23;

  /**
   * Each LongValueColumnImpl is a view on one sub-column of this object, picked by the index
   * passed with it, so the views read whatever fromList or read last stored.
   */
  final private LongValueColumnImpl fdColumn = new LongValueColumnImpl(this, FD_COLUMN);

  final private LongValueColumnImpl openTimestampColumn = new LongValueColumnImpl(this, OPEN_TIMESTAMP_COLUMN);
  final private LongValueColumnImpl closeTimestampColumn = new LongValueColumnImpl(this, CLOSE_TIMESTAMP_COLUMN);

  final private LongValueColumnImpl openingThreadIdColumn = new LongValueColumnImpl(this, OPENING_THREAD_ID_COLUMN);
  /**
   * Thread names are not numeric, so they are stored outside the long sub-columns and need their
   * own filling, serialization and access steps in fromList, read, write and get.
   */
  final private UTF8StringColumn openingThreadNameColumn = new UTF8StringColumn();
  final private LongValueColumnImpl closingThreadIdColumn = new LongValueColumnImpl(this, CLOSING_THREAD_ID_COLUMN);
  final private UTF8StringColumn closingThreadNameColumn = new UTF8StringColumn();

  final private LongValueColumnImpl readOperationsColumn = new LongValueColumnImpl(this, READ_OPERATIONS_COLUMN);
  final private LongValueColumnImpl writeOperationsColumn = new LongValueColumnImpl(this, WRITE_OPERATIONS_COLUMN);
  final private LongValueColumnImpl readTimeColumn = new LongValueColumnImpl(this, READ_TIME_COLUMN);
  final private LongValueColumnImpl writeTimeColumn = new LongValueColumnImpl(this, WRITE_TIME_COLUMN);
  final private LongValueColumnImpl readBytesColumn = new LongValueColumnImpl(this, READ_BYTES_COLUMN);
  final private LongValueColumnImpl writtenBytesColumn = new LongValueColumnImpl(this, WRITTEN_BYTES_COLUMN);
  
  final private LongValueColumnImpl minReadWriteLatencyColumn = new LongValueColumnImpl(this, MIN_READ_WRITE_LATENCY_COLUMN);
  final private LongValueColumnImpl maxReadWriteLatencyColumn = new LongValueColumnImpl(this, MAX_READ_WRITE_LATENCY_COLUMN);
  final private LongValueColumnImpl readWriteLatencySumColumn = new LongValueColumnImpl(this, READ_WRITE_LATENCY_SUM_COLUMN);
  final private LongValueColumnImpl readWriteLatencyCountColumn = new LongValueColumnImpl(this, READ_WRITE_LATENCY_COUNT_COLUMN);

  final private LongValueColumnImpl minWriteReadLatencyColumn = new LongValueColumnImpl(this, MIN_WRITE_READ_LATENCY_COLUMN);
  final private LongValueColumnImpl maxWriteReadLatencyColumn = new LongValueColumnImpl(this, MAX_WRITE_READ_LATENCY_COLUMN);
  final private LongValueColumnImpl writeReadLatencySumColumn = new LongValueColumnImpl(this, WRITE_READ_LATENCY_SUM_COLUMN);
  final private LongValueColumnImpl writeReadLatencyCountColumn = new LongValueColumnImpl(this, WRITE_READ_LATENCY_COUNT_COLUMN);

  final private LongValueColumnImpl minDefaultLatencyColumn = new LongValueColumnImpl(this, MIN_DEFAULT_LATENCY_COLUMN);
  final private LongValueColumnImpl maxDefaultLatencyColumn = new LongValueColumnImpl(this, MAX_DEFAULT_LATENCY_COLUMN);
  final private LongValueColumnImpl defaultLatencySumColumn = new LongValueColumnImpl(this, DEFAULT_LATENCY_SUM_COLUMN);
  final private LongValueColumnImpl defaultLatencyCountColumn = new LongValueColumnImpl(this, DEFAULT_LATENCY_COUNT_COLUMN);

  /**
   * Reserves NR_OF_COLUMNS long sub-columns in the superclass; rows are only set later by fromList
   * or read.
   */
  public NetworkOperationsAndDetailsColumnImpl() {
    super(NR_OF_COLUMNS);
  }

  /**
   * Replaces the contents of every column with the values from the list, keeping list position i
   * as row i. An empty list gives zero-length arrays; a null list or a null element fails with a
   * NullPointerException on the first size or getter call that reaches it.
   */
  public void fromList(final List<NetworkOperationsAndDetails> list) {
    int rows = list.size();
    // Sets the row count in the superclass and returns its column array; each slot of that array
    // is then assigned a fresh long array of exactly rows entries before it is filled.
    long[][] data = setNrOfRows(rows);

    data[FD_COLUMN] = new long[rows];
    for (int i = 0; i < rows; i++) {
      data[FD_COLUMN][i] = list.get(i).getFd();
    }
    // Each column is handed to the base class's convertColumnIfPossible only after all its rows
    // are written, so the call sees the complete column; the same fill-then-convert pattern
    // repeats for every long field below.
    convertColumnIfPossible(FD_COLUMN);

    data[OPEN_TIMESTAMP_COLUMN] = new long[rows];
    for (int i = 0; i < rows; i++) {
      data[OPEN_TIMESTAMP_COLUMN][i] = list.get(i).getOpenTimestamp();
    }
    convertColumnIfPossible(OPEN_TIMESTAMP_COLUMN);

    data[OPENING_THREAD_ID_COLUMN] = new long[rows];
    for (int i = 0; i < rows; i++) {
      data[OPENING_THREAD_ID_COLUMN][i] = list.get(i).getOpeningThreadId();
    }
    convertColumnIfPossible(OPENING_THREAD_ID_COLUMN);

    data[CLOSE_TIMESTAMP_COLUMN] = new long[rows];
    for (int i = 0; i < rows; i++) {
      data[CLOSE_TIMESTAMP_COLUMN][i] = list.get(i).getCloseTimestamp();
    }
    convertColumnIfPossible(CLOSE_TIMESTAMP_COLUMN);

    data[CLOSING_THREAD_ID_COLUMN] = new long[rows];
    for (int i = 0; i < rows; i++) {
      data[CLOSING_THREAD_ID_COLUMN][i] = list.get(i).getClosingThreadId();
    }
    convertColumnIfPossible(CLOSING_THREAD_ID_COLUMN);

    data[READ_OPERATIONS_COLUMN] = new long[rows];
    for (int i = 0; i < rows; i++) {
      data[READ_OPERATIONS_COLUMN][i] = list.get(i).getReadOperations();
    }
    convertColumnIfPossible(READ_OPERATIONS_COLUMN);

    data[WRITE_OPERATIONS_COLUMN] = new long[rows];
    for (int i = 0; i < rows; i++) {
      data[WRITE_OPERATIONS_COLUMN][i] = list.get(i).getWriteOperations();
    }
    convertColumnIfPossible(WRITE_OPERATIONS_COLUMN);

    data[READ_TIME_COLUMN] = new long[rows];
    for (int i = 0; i < rows; i++) {
      data[READ_TIME_COLUMN][i] = list.get(i).getReadTime();
    }
    convertColumnIfPossible(READ_TIME_COLUMN);

    data[WRITE_TIME_COLUMN] = new long[rows];
    for (int i = 0; i < rows; i++) {
      data[WRITE_TIME_COLUMN][i] = list.get(i).getWriteTime();
    }
    convertColumnIfPossible(WRITE_TIME_COLUMN);

    data[READ_BYTES_COLUMN] = new long[rows];
    for (int i = 0; i < rows; i++) {
      data[READ_BYTES_COLUMN][i] = list.get(i).getReadBytes();
    }
    convertColumnIfPossible(READ_BYTES_COLUMN);

    data[WRITTEN_BYTES_COLUMN] = new long[rows];
    for (int i = 0; i < rows; i++) {
      data[WRITTEN_BYTES_COLUMN][i] = list.get(i).getWrittenBytes();
    }
    convertColumnIfPossible(WRITTEN_BYTES_COLUMN);
    
    // Both name arrays are collected in one pass and then given to their own string columns, so
    // they hold the same row count as the long columns.
    UTF8String[] openingThreadNames = new UTF8String[rows];
    UTF8String[] closingThreadNames = new UTF8String[rows];
    for (int i = 0; i < rows; i++) {
      openingThreadNames[i] = list.get(i).getOpeningThreadName();
      closingThreadNames[i] = list.get(i).getClosingThreadName();
    }
    openingThreadNameColumn.setList(openingThreadNames);
    closingThreadNameColumn.setList(closingThreadNames);
    
    // The latency groups are filled after the names; the fill order does not matter because every
    // field is written to the slot named by its index constant.
    data[MIN_READ_WRITE_LATENCY_COLUMN] = new long[rows];
    for (int i = 0; i < rows; i++) {
      data[MIN_READ_WRITE_LATENCY_COLUMN][i] = list.get(i).getMinReadWriteLatency();
    }
    convertColumnIfPossible(MIN_READ_WRITE_LATENCY_COLUMN);

    data[MAX_READ_WRITE_LATENCY_COLUMN] = new long[rows];
    for (int i = 0; i < rows; i++) {
      data[MAX_READ_WRITE_LATENCY_COLUMN][i] = list.get(i).getMaxReadWriteLatency();
    }
    convertColumnIfPossible(MAX_READ_WRITE_LATENCY_COLUMN);
    
    data[READ_WRITE_LATENCY_SUM_COLUMN] = new long[rows];
    for (int i = 0; i < rows; i++) {
      data[READ_WRITE_LATENCY_SUM_COLUMN][i] = list.get(i).getReadWriteLatencySum();
    }
    convertColumnIfPossible(READ_WRITE_LATENCY_SUM_COLUMN);
    
    data[READ_WRITE_LATENCY_COUNT_COLUMN] = new long[rows];
    for (int i = 0; i < rows; i++) {
      data[READ_WRITE_LATENCY_COUNT_COLUMN][i] = list.get(i).getReadWriteLatencyCount();
    }  
    convertColumnIfPossible(READ_WRITE_LATENCY_COUNT_COLUMN);

    data[MIN_WRITE_READ_LATENCY_COLUMN] = new long[rows];
    for (int i = 0; i < rows; i++) {
      data[MIN_WRITE_READ_LATENCY_COLUMN][i] = list.get(i).getMinWriteReadLatency();
    }
    convertColumnIfPossible(MIN_WRITE_READ_LATENCY_COLUMN);

    data[MAX_WRITE_READ_LATENCY_COLUMN] = new long[rows];
    for (int i = 0; i < rows; i++) {
      data[MAX_WRITE_READ_LATENCY_COLUMN][i] = list.get(i).getMaxWriteReadLatency();
    }
    convertColumnIfPossible(MAX_WRITE_READ_LATENCY_COLUMN);
    
    data[WRITE_READ_LATENCY_SUM_COLUMN] = new long[rows];
    for (int i = 0; i < rows; i++) {
      data[WRITE_READ_LATENCY_SUM_COLUMN][i] = list.get(i).getWriteReadLatencySum();
    }
    convertColumnIfPossible(WRITE_READ_LATENCY_SUM_COLUMN);
    
    data[WRITE_READ_LATENCY_COUNT_COLUMN] = new long[rows];
    for (int i = 0; i < rows; i++) {
      data[WRITE_READ_LATENCY_COUNT_COLUMN][i] = list.get(i).getWriteReadLatencyCount();
    }
    convertColumnIfPossible(WRITE_READ_LATENCY_COUNT_COLUMN);

    data[MIN_DEFAULT_LATENCY_COLUMN] = new long[rows];
    for (int i = 0; i < rows; i++) {
      data[MIN_DEFAULT_LATENCY_COLUMN][i] = list.get(i).getMinDefaultLatency();
    }
    convertColumnIfPossible(MIN_DEFAULT_LATENCY_COLUMN);

    data[MAX_DEFAULT_LATENCY_COLUMN] = new long[rows];
    for (int i = 0; i < rows; i++) {
      data[MAX_DEFAULT_LATENCY_COLUMN][i] = list.get(i).getMaxDefaultLatency();
    }
    convertColumnIfPossible(MAX_DEFAULT_LATENCY_COLUMN);
    
    data[DEFAULT_LATENCY_SUM_COLUMN] = new long[rows];
    for (int i = 0; i < rows; i++) {
      data[DEFAULT_LATENCY_SUM_COLUMN][i] = list.get(i).getDefaultLatencySum();
    }
    convertColumnIfPossible(DEFAULT_LATENCY_SUM_COLUMN);
    
    data[DEFAULT_LATENCY_COUNT_COLUMN] = new long[rows];
    for (int i = 0; i < rows; i++) {
      data[DEFAULT_LATENCY_COUNT_COLUMN][i] = list.get(i).getDefaultLatencyCount();
    }
    convertColumnIfPossible(DEFAULT_LATENCY_COUNT_COLUMN);
  }

  /**
   * Rebuilds one record from the same row in all columns; row must lie between 0 and the row count
   * minus 1.
   */
  @Override
  public NetworkOperationsAndDetails get(final int row) {
    // Arguments follow the parameter order of the NetworkOperationsAndDetails constructor, not the
    // column index order: bytes come before times and times before operation counts, so a new
    // field must be placed by that constructor's signature.
    return new NetworkOperationsAndDetails(getValue(FD_COLUMN, row),
                                           getValue(OPEN_TIMESTAMP_COLUMN, row),
                                           getValue(OPENING_THREAD_ID_COLUMN, row),
                                           openingThreadNameColumn.get(row),
                                           getValue(CLOSE_TIMESTAMP_COLUMN, row),
                                           getValue(CLOSING_THREAD_ID_COLUMN, row),
                                           closingThreadNameColumn.get(row),
                                           getValue(READ_BYTES_COLUMN, row),
                                           getValue(WRITTEN_BYTES_COLUMN, row),
                                           getValue(READ_TIME_COLUMN, row),
                                           getValue(WRITE_TIME_COLUMN, row),
                                           getValue(READ_OPERATIONS_COLUMN, row),
                                           getValue(WRITE_OPERATIONS_COLUMN, row),
                                           getValue(MIN_READ_WRITE_LATENCY_COLUMN, row),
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

  /**
   * Reads back exactly what write stores, in the same order: version, then the long columns, then
   * opening names, then closing names; swapping any two steps here or in write would misread the
   * stream.
   */
  @Override
  public void read(final ResourceReader reader, final ProgressReporter reporter) throws IOException {
    reader.readVersion(VERSION);
    readColumns(reader, reporter);
    openingThreadNameColumn.read(reader, reporter);
    closingThreadNameColumn.read(reader, reporter);
  }

  /**
   * Writes in the order read expects; both name columns follow the long columns, which
   * writeColumns handles through the superclass.
   */
  @Override
  public void write(final ResourceWriter writer, final ProgressReporter reporter) throws IOException {
    writer.writeVersion(VERSION);
    writeColumns(writer, reporter);
    openingThreadNameColumn.write(writer, reporter);
    closingThreadNameColumn.write(writer, reporter);
  }

  /**
   * Adds twice the opening-name column's work to the long columns' work; the closing-name column's
   * own getWork is not called.
   */
  @Override
  public long getWork(final int value) {
    return super.getWork(value) + 2 * openingThreadNameColumn.getWork(value);
  }

  /**
   * This getter and the similar ones below hand out the stored views, so callers see later changes
   * made by fromList or read.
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
   * Computes read bytes divided by read operations for each row into a new one-column
   * LongColumnBase; the result is a copy taken at call time and is rebuilt on every call.
   */
  @Override
  public LongValueColumn getReadBytesPerOperationColumn() {
    final LongColumnBase readBytesPerOperationColumn = new LongColumnBase(1);
    final int rows = size();

    long[][] data = readBytesPerOperationColumn.setNrOfRows(rows);
    data[0] = new long[rows];
    
    for (int row = 0; row < rows; row++) {
      long readOperations = getValue(READ_OPERATIONS_COLUMN, row);
      // A zero operation count would make the long division throw, so the row gets INVALID
      // instead.
      if (readOperations == INVALID) { 
        data[0][row] = INVALID;
      }
      else {
        long readBytes = getValue(READ_BYTES_COLUMN, row);
        // Integer division truncates toward zero: 1000 bytes over 3 read operations gives 333.
        data[0][row] = (readBytes / readOperations);
      }
    }
    
    // The derived column is converted only after every row is set, matching the order used in
    // fromList.
    readBytesPerOperationColumn.convertColumnIfPossible(0);
    // Wraps column 0 of the new base in a view; the returned column does not refer to this
    // object's data.
    return new LongValueColumnImpl(readBytesPerOperationColumn, 0);
  }
  
  /**
   * Computes read bytes per read time scaled by 1000 * 1000 * 1000 for each row, with INVALID
   * where the read time is zero.
   */
  @Override
  public LongValueColumn getReadTroughputColumn() {
    final LongColumnBase readThroughputColumn = new LongColumnBase(1);
    final int rows = size();

    long[][] data = readThroughputColumn.setNrOfRows(rows);
    data[0] = new long[rows];
    
    for (int row = 0; row < rows; row++) {
      long readTime = getValue(READ_TIME_COLUMN, row);
      if (readTime == INVALID) {
        data[0][row] = INVALID;
      }
      else {
        long readBytes = getValue(READ_BYTES_COLUMN, row);
        // The factor is evaluated first in int arithmetic and fits there, then the product is
        // taken in double to avoid long overflow; for example 2,000,000 bytes over a read time of
        // 500,000,000 gives 1e9 * 2,000,000 / 500,000,000 = 4,000,000. The cast to long truncates
        // the fraction, and a result beyond the long range becomes Long.MAX_VALUE or
        // Long.MIN_VALUE.
        data[0][row] = (long)(1000 * 1000 * 1000 * (double)readBytes / (double)readTime);
      }
    }
    
    readThroughputColumn.convertColumnIfPossible(0);
    return new LongValueColumnImpl(readThroughputColumn, 0);
  }
  
  /**
   * Computes the truncated quotient of read time and read operations for each row, with INVALID
   * where the operation count is zero.
   */
  @Override
  public LongValueColumn getTimePerReadOperationColumn() {
    final LongColumnBase timePerReadOperationColumn = new LongColumnBase(1);
    final int rows = size();
    
    long[][] data = timePerReadOperationColumn.setNrOfRows(rows);
    data[0] = new long[rows];
    
    for (int row = 0; row < rows; row++) {
      long readOperations = getValue(READ_OPERATIONS_COLUMN, row);
      if (readOperations == INVALID) {
        data[0][row] = INVALID;
      }
      else {
        long readTime = getValue(READ_TIME_COLUMN, row);
        // For example a read time of 10,000 spread over 4 read operations gives 2500, and 10,001
        // would also give 2500 because the remainder is dropped.
        data[0][row] = (readTime / readOperations);
      }
    }
    
    timePerReadOperationColumn.convertColumnIfPossible(0);
    return new LongValueColumnImpl(timePerReadOperationColumn, 0);
  }
  
  /**
   * Same scheme as the read variant, using write time and write operations.
   */
  @Override
  public LongValueColumn getTimePerWriteOperationColumn() {
    final LongColumnBase timePerWriteOperationColumn = new LongColumnBase(1);
    final int rows = size();
    
    long[][] data = timePerWriteOperationColumn.setNrOfRows(rows);
    data[0] = new long[rows];
    
    for (int row = 0; row < rows; row++) {
      long writeOperations = getValue(WRITE_OPERATIONS_COLUMN, row);
      if (writeOperations == INVALID) {
        data[0][row] = INVALID;
      }
      else {
        long writeTime = getValue(WRITE_TIME_COLUMN, row);
        // Truncating long division, for example a write time of 7 over 2 write operations gives 3.
        data[0][row] = (writeTime / writeOperations);
      }
    }
    
    timePerWriteOperationColumn.convertColumnIfPossible(0);
    return new LongValueColumnImpl(timePerWriteOperationColumn, 0);
  }
  
  /**
   * Mirrors getReadTroughputColumn for writes: written bytes per write time scaled by 1e9, with
   * INVALID where the write time is zero.
   */
  @Override
  public LongValueColumn getWriteThroughputColumn() {
    final LongColumnBase writeThroughputColumn = new LongColumnBase(1);
    final int rows = size();

    long[][] data = writeThroughputColumn.setNrOfRows(rows);
    data[0] = new long[rows];
    
    for (int row = 0; row < rows; row++) {
      long writeTime = getValue(WRITE_TIME_COLUMN, row);
      if (writeTime == INVALID) {
        data[0][row] = INVALID;
      }
      else {
        long writtenBytes = getValue(WRITTEN_BYTES_COLUMN, row);
        // For example 300 written bytes over a write time of 1,000,000,000 gives exactly 300; 1
        // byte over 3 gives 333,333,333 after the fraction is dropped.
        data[0][row] = (long)(1000 * 1000 * 1000 * (double)writtenBytes / (double)writeTime);
      }
    }
    
    writeThroughputColumn.convertColumnIfPossible(0);
    return new LongValueColumnImpl(writeThroughputColumn, 0);
  }
  
  /**
   * Written bytes divided by write operations for each row, with INVALID where no write operations
   * are recorded.
   */
  @Override
  public LongValueColumn getWrittenBytesPerOperationColumn() {
    final LongColumnBase writtenBytesPerOperationColumn = new LongColumnBase(1);
    final int rows = size();

    long[][] data = writtenBytesPerOperationColumn.setNrOfRows(rows);
    data[0] = new long[rows];
    
    for (int row = 0; row < rows; row++) {
      long writeOperations = getValue(WRITE_OPERATIONS_COLUMN, row);
      if (writeOperations == INVALID) {
        data[0][row] = INVALID;
      }
      else {
        long writtenBytes = getValue(WRITTEN_BYTES_COLUMN, row);
        // For example 4096 written bytes over 3 write operations gives 1365.
        data[0][row] = (writtenBytes / writeOperations);
      }
    }
    
    writtenBytesPerOperationColumn.convertColumnIfPossible(0);
    return new LongValueColumnImpl(writtenBytesPerOperationColumn, 0);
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
   * Averages the read-write latency per row as sum divided by count, guarding a zero count with
   * INVALID like the other derived columns.
   */
  @Override
  public LongValueColumn getAverageReadWriteLatencyColumn() {
    final LongColumnBase averageReadWriteLatencyColumn = new LongColumnBase(1);
    final int rows = size();

    long[][] data = averageReadWriteLatencyColumn.setNrOfRows(rows);
    data[0] = new long[rows];
    
    for (int row = 0; row < rows; row++) {
      long count = getValue(READ_WRITE_LATENCY_COUNT_COLUMN, row);
      if (count == INVALID) {
        data[0][row] = INVALID;
      }
      else {
        long sum = getValue(READ_WRITE_LATENCY_SUM_COLUMN, row);
        // Truncating division: a latency sum of 1,050 over a count of 4 gives 262, not 262.5.
        data[0][row] = (sum / count);
      }
    }

    averageReadWriteLatencyColumn.convertColumnIfPossible(0);
    return new LongValueColumnImpl(averageReadWriteLatencyColumn, 0);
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
   * Same average as the read-write variant, built from the write-read sum and count columns.
   */
  @Override
  public LongValueColumn getAverageWriteReadLatencyColumn() {
    final LongColumnBase averageWriteReadLatencyColumn = new LongColumnBase(1);
    final int rows = size();

    long[][] data = averageWriteReadLatencyColumn.setNrOfRows(rows);
    data[0] = new long[rows];
    
    for (int row = 0; row < rows; row++) {
      long count = getValue(WRITE_READ_LATENCY_COUNT_COLUMN, row);
      if (count == INVALID) {
        data[0][row] = INVALID;
      }
      else {
        long sum = getValue(WRITE_READ_LATENCY_SUM_COLUMN, row);
        // For example a sum of 900 over a count of 3 gives 300; a count of zero never reaches this
        // line.
        data[0][row] = (sum / count);
      }
    }

    averageWriteReadLatencyColumn.convertColumnIfPossible(0);
    return new LongValueColumnImpl(averageWriteReadLatencyColumn, 0);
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
   * Same average again for the default latency columns, computed fresh into its own one-column
   * base on each call.
   */
  @Override
  public LongValueColumn getAverageDefaultLatencyColumn() {
    final LongColumnBase averageDefaultLatencyColumn = new LongColumnBase(1);
    final int rows = size();

    long[][] data = averageDefaultLatencyColumn.setNrOfRows(rows);
    data[0] = new long[rows];
    
    for (int row = 0; row < rows; row++) {
      long count = getValue(DEFAULT_LATENCY_COUNT_COLUMN, row);
      if (count == INVALID) {
        data[0][row] = INVALID;
      }
      else {
        long sum = getValue(DEFAULT_LATENCY_SUM_COLUMN, row);
        // Sum over count with truncation, for example 5 over 2 gives 2.
        data[0][row] = (sum / count);
      }
    }

    averageDefaultLatencyColumn.convertColumnIfPossible(0);
    // The returned view is backed only by the new base built in this call, so later changes to
    // this object do not update it.
    return new LongValueColumnImpl(averageDefaultLatencyColumn, 0);
  }
}
