/*
 * Stores a table of network operation statistics, one row per NetworkOperations value, as eight
 * parallel long columns kept by the LongColumnBase superclass and addressed by the fixed column
 * indexes below. fromList splits each value across the eight columns, and get rebuilds a value
 * from one row. The eight LongValueColumnImpl fields are views, each bound to this object and one
 * column index. The per-operation, time-per-operation and throughput columns are not stored: each
 * call computes them row by row from the stored columns into a new one-column LongColumnBase.
 * Serialization writes a version number and then the base class's columns, and read expects the
 * same order.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.net.NetworkOperations;
import com.sap.jvm.profiling.snapshot.net.NetworkOperationsColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumnImpl;

import java.io.IOException;
import java.util.List;

/**
 * Implementation for {@link NetworkOperationsColumn}.
 * 
 */
public class NetworkOperationsColumnImpl extends LongColumnBase implements SerializableColumn<NetworkOperations>,
  NetworkOperationsColumn {
  /**
   * Value used for derived columns when the divisor is zero.
   */
  private static final long INVALID = 0;
  
  /**
   * The current version of the {@link NetworkOperations} serialization format.
   */
  private static final int VERSION = 1;
  
  /**
   * Column holding the number of opens.
   */
  private static final int OPEN_COUNTS_COLUMN = 0;
  
  /**
   * Column holding the number of closes.
   */
  private static final int CLOSE_COUNTS_COLUMN = 1;
  
  /**
   * Column holding the number of read operations.
   */
  private static final int READ_OPERATIONS_COLUMN = 2;
  
  /**
   * Column holding the number of write operations.
   */
  private static final int WRITE_OPERATIONS_COLUMN = 3;
  
  /**
   * Column holding the read times in nano seconds.
   */
  private static final int READ_TIME_COLUMN = 4;
  
  /**
   * Column holding the write times in nano seconds.
   */
  private static final int WRITE_TIME_COLUMN = 5;
  
  /**
   * Column holding the number of read bytes.
   */
  private static final int READ_BYTES_COLUMN = 6;
  
  /**
   * Column holding the number of written bytes.
   */
  private static final int WRITTEN_BYTES_COLUMN = 7;
  
  /**
   * Number of columns in the underlying array.
   */
  private static final int NR_OF_COLUMNS = 8;
  
  /**
   * Direct access to the open counts column.
   */
  private final LongValueColumnImpl openCountsColumn = new LongValueColumnImpl(this, OPEN_COUNTS_COLUMN);
  
  /**
   * Direct access to the close counts column.
   */
  private final LongValueColumnImpl closeCountsColumn = new LongValueColumnImpl(this, CLOSE_COUNTS_COLUMN);
  
  /**
   * Direct access to the read operation counts column.
   */
  private final LongValueColumnImpl readOperationsColumn = new LongValueColumnImpl(this, READ_OPERATIONS_COLUMN);

  /**
   * Direct access to the write operation counts column.
   */
  private final LongValueColumnImpl writeOperationsColumn = new LongValueColumnImpl(this, WRITE_OPERATIONS_COLUMN);

  /**
   * Direct access to the read time column.
   */
  private final LongValueColumnImpl readTimeColumn = new LongValueColumnImpl(this, READ_TIME_COLUMN);

  /**
   * Direct access to the write time column.
   */
  private final LongValueColumnImpl writeTimeColumn = new LongValueColumnImpl(this, WRITE_TIME_COLUMN);
  
  /**
   * Direct access to the number of read bytes column.
   */
  private final LongValueColumnImpl readBytesColumn = new LongValueColumnImpl(this, READ_BYTES_COLUMN);
  
  /**
   * Direct access to the number of written bytes column.
   */
  private final LongValueColumnImpl writtenBytesColumn = new LongValueColumnImpl(this, WRITTEN_BYTES_COLUMN);
  
  /**
   * Creates a new, empty column.
   */
  public NetworkOperationsColumnImpl() {
    // Reserves exactly NR_OF_COLUMNS slots, so every column index constant must stay below 8.
    super(NR_OF_COLUMNS);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void fromList(List<NetworkOperations> list) {
    // An empty list gives each of the eight columns a zero-length array.
    int nrOfRows = list.size();
    // setNrOfRows sizes the table and returns its column array, which is filled in place slot by
    // slot below; each slot receives a fresh array of nrOfRows entries.
    long[][] values = setNrOfRows(nrOfRows);
    
    values[OPEN_COUNTS_COLUMN] = new long[nrOfRows];
    for (int i = 0; i < nrOfRows; i++) {
      values[OPEN_COUNTS_COLUMN][i] = list.get(i).getOpenCount();
    }
    
    // Each column is filled completely before convertColumnIfPossible is called for it, and the
    // same fill-then-convert step repeats for all eight columns; a new column needs both steps
    // here as well as a slot within NR_OF_COLUMNS.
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

    // Times are copied unchanged; the column comments give them in nanoseconds, which the
    // throughput columns rely on when scaling by 1E9.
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

  /**
   * {@inheritDoc}
   */
  @Override
  public NetworkOperations get(int index) {
    // The NetworkOperations constructor takes its arguments in a different order than the column
    // indexes: open, close, read bytes, written bytes, read time, write time, read operations,
    // write operations, so any change here must follow the constructor and not the constants.
    return new NetworkOperations(getValue(OPEN_COUNTS_COLUMN, index), getValue(CLOSE_COUNTS_COLUMN, index),
      getValue(READ_BYTES_COLUMN, index), getValue(WRITTEN_BYTES_COLUMN, index),
      getValue(READ_TIME_COLUMN, index), getValue(WRITE_TIME_COLUMN, index),
      getValue(READ_OPERATIONS_COLUMN, index), getValue(WRITE_OPERATIONS_COLUMN, index));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
    // The version is read before the columns, mirroring write, so any change to the order in one
    // method must be made in the other.
    reader.readVersion(VERSION );
    
    readColumns(reader, reporter);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
    writer.writeVersion(VERSION );

    writeColumns(writer, reporter);
  }

  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.snapshot.net.NetworkOperationsColumn#getCloseCountColumn()
   */
  @Override
  public LongValueColumn getCloseCountColumn() {
    // The view fields were built at construction from this object and a fixed column index, and
    // each getter returns that same instance on every call.
    return closeCountsColumn;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public LongValueColumn getOpenCountColumn() {
    return openCountsColumn;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public LongValueColumn getReadBytesColumn() {
    return readBytesColumn;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public LongValueColumn getReadOperationsColumn() {
    return readOperationsColumn;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public LongValueColumn getReadTimeColumn() {
    return readTimeColumn;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public LongValueColumn getWriteOperationsColumn() {
    return writeOperationsColumn;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public LongValueColumn getWriteTimeColumn() {
    return writeTimeColumn;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public LongValueColumn getWrittenBytesColumn() {
    return writtenBytesColumn;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public LongValueColumn getReadBytesPerOperationColumn() {
    // Builds a new one-column table on every call, so each call costs one pass over all rows and
    // the result is not cached.
    LongColumnBase result = new LongColumnBase(1);
    int nrOfRows = size();
    long[][] values = result.setNrOfRows(nrOfRows);
    values[0] = new long[nrOfRows];
    for (int i = 0; i < nrOfRows; i++) {
      long div = getValue(READ_OPERATIONS_COLUMN, i);
      // Integer division truncates: 1000 read bytes over 3 read operations gives 333. Rows with no
      // read operations get INVALID (0), so 0 can mean no operations or fewer bytes than
      // operations, as with 2 bytes over 3 operations.
      values[0][i] = div == 0 ? INVALID : getValue(READ_BYTES_COLUMN, i) / div;
    }
    // The result gets the same convertColumnIfPossible step as the stored columns before it is
    // wrapped as column 0 of the new table.
    result.convertColumnIfPossible(0);
    return new LongValueColumnImpl(result, 0);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public LongValueColumn getReadTroughputColumn() {
    LongColumnBase result = new LongColumnBase(1);
    int nrOfRows = size();
    long[][] values = result.setNrOfRows(nrOfRows);
    values[0] = new long[nrOfRows];
    for (int i = 0; i < nrOfRows; i++) {
      long div = getValue(READ_TIME_COLUMN, i);
      // Bytes times 1E9 over nanoseconds gives bytes per second: 2000 bytes read in 1,000,000 ns
      // gives 2000 * 1E9 / 1E6 = 2,000,000. The product is computed in double, so large byte
      // counts do not overflow long before the division, and the cast drops the fraction. A zero
      // read time yields INVALID.
      values[0][i] = div == 0 ? INVALID : (long)(getValue(READ_BYTES_COLUMN, i) * 1E9d / div);
    }
    result.convertColumnIfPossible(0);
    return new LongValueColumnImpl(result, 0);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public LongValueColumn getTimePerReadOperationColumn() {
    LongColumnBase result = new LongColumnBase(1);
    int nrOfRows = size();
    long[][] values = result.setNrOfRows(nrOfRows);
    values[0] = new long[nrOfRows];
    for (int i = 0; i < nrOfRows; i++) {
      long div = getValue(READ_OPERATIONS_COLUMN, i);
      // Average read time per operation in the time column's unit, truncated: 5000 ns over 2
      // operations gives 2500, and zero operations give INVALID.
      values[0][i] = div == 0 ? INVALID : getValue(READ_TIME_COLUMN, i) / div;
    }
    result.convertColumnIfPossible(0);
    return new LongValueColumnImpl(result, 0);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public LongValueColumn getTimePerWriteOperationColumn() {
    LongColumnBase result = new LongColumnBase(1);
    int nrOfRows = size();
    long[][] values = result.setNrOfRows(nrOfRows);
    values[0] = new long[nrOfRows];
    for (int i = 0; i < nrOfRows; i++) {
      long div = getValue(WRITE_OPERATIONS_COLUMN, i);
      // Same as the read case with the write columns: write time over write operations, 0 when no
      // writes were counted.
      values[0][i] = div == 0 ? INVALID : getValue(WRITE_TIME_COLUMN, i) / div;
    }
    result.convertColumnIfPossible(0);
    return new LongValueColumnImpl(result, 0);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public LongValueColumn getWriteThroughputColumn() {
    LongColumnBase result = new LongColumnBase(1);
    int nrOfRows = size();
    long[][] values = result.setNrOfRows(nrOfRows);
    values[0] = new long[nrOfRows];
    for (int i = 0; i < nrOfRows; i++) {
      long div = getValue(WRITE_TIME_COLUMN, i);
      // Mirrors read throughput using written bytes and write time, 0 when the write time is 0.
      values[0][i] = div == 0 ? INVALID : (long)(getValue(WRITTEN_BYTES_COLUMN, i) * 1E9d / div);
    }
    result.convertColumnIfPossible(0);
    return new LongValueColumnImpl(result, 0);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public LongValueColumn getWrittenBytesPerOperationColumn() {
    LongColumnBase result = new LongColumnBase(1);
    int nrOfRows = size();
    long[][] values = result.setNrOfRows(nrOfRows);
    values[0] = new long[nrOfRows];
    for (int i = 0; i < nrOfRows; i++) {
      long div = getValue(WRITE_OPERATIONS_COLUMN, i);
      // Written bytes per write operation with truncating division, INVALID when no writes were
      // counted.
      values[0][i] = div == 0 ? INVALID : getValue(WRITTEN_BYTES_COLUMN, i) / div;
    }
    result.convertColumnIfPossible(0);
    return new LongValueColumnImpl(result, 0);
  }
}
