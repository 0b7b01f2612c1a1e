/*
 * Stores IO counts as eight long columns in LongColumnBase: open and close counts, then read and
 * write operations, times and bytes. fromList copies each field of every record into its column,
 * get rebuilds a record from one row, and read and write move the whole column set after a version
 * number. The getters return fixed views of single columns, while the per-operation and throughput
 * getters compute a new one-column result from the stored values each time.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.io.IOOperations;
import com.sap.jvm.profiling.snapshot.io.IOOperationsColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongColumnBase;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumnImpl;

import java.io.IOException;
import java.util.List;

public class IOOperationsColumnImpl extends LongColumnBase implements SerializableColumn<IOOperations>, IOOperationsColumn {

    private static final long INVALID = 0L;
    private static final int VERSION = 1;

    /**
     * Indices into the LongColumnBase data; NR_OF_COLUMNS must stay one past the highest index,
     * here 8 for indices 0 to 7.
     */
    private static final int OPEN_COUNTS_COLUMN = 0;
    private static final int CLOSE_COUNTS_COLUMN = 1;
    private static final int READ_OPERATIONS_COLUMN = 2;
    private static final int WRITE_OPERATIONS_COLUMN = 3;    
    private static final int READ_TIME_COLUMN = 4;    
    private static final int WRITE_TIME_COLUMN = 5;
    private static final int READ_BYTES_COLUMN = 6;
    private static final int WRITTEN_BYTES_COLUMN = 7;
    private static final int NR_OF_COLUMNS = 8;
    
    /**
     * Each view wraps this object and one fixed column index; it is created once and the matching
     * getter returns that same object on every call.
     */
    private final LongValueColumnImpl openCountsColumn = new LongValueColumnImpl(this, OPEN_COUNTS_COLUMN);
    private final LongValueColumnImpl closeCountsColumn = new LongValueColumnImpl(this, CLOSE_COUNTS_COLUMN);
    private final LongValueColumnImpl readOperationsColumn = new LongValueColumnImpl(this, READ_OPERATIONS_COLUMN);
    private final LongValueColumnImpl writeOperationsColumn = new LongValueColumnImpl(this, WRITE_OPERATIONS_COLUMN);
    private final LongValueColumnImpl readTimeColumn = new LongValueColumnImpl(this, READ_TIME_COLUMN);
    private final LongValueColumnImpl writeTimeColumn = new LongValueColumnImpl(this, WRITE_TIME_COLUMN);
    private final LongValueColumnImpl readBytesColumn = new LongValueColumnImpl(this, READ_BYTES_COLUMN);
    private final LongValueColumnImpl writtenBytesColumn = new LongValueColumnImpl(this, WRITTEN_BYTES_COLUMN);
    
    public IOOperationsColumnImpl() {
        super(NR_OF_COLUMNS);
    }
    
    @Override
    public void fromList(List<IOOperations> list) {
        final int nrOfRows = list.size();
        // setNrOfRows hands back the per-column slots; each slot gets a fresh array filled from
        // the list and is passed to convertColumnIfPossible before the next column is built.
        long[][] data = setNrOfRows(nrOfRows);
        long[] values;

        data[OPEN_COUNTS_COLUMN] = values = new long[nrOfRows];
        for(int row = 0; row < nrOfRows; ++row) {
            values[row] = list.get(row).getOpenCount();
        }
        convertColumnIfPossible(OPEN_COUNTS_COLUMN);
        
        data[CLOSE_COUNTS_COLUMN] = values = new long[nrOfRows];
        for(int row = 0; row < nrOfRows; ++row) {
            values[row] = list.get(row).getCloseCount();
        }
        convertColumnIfPossible(CLOSE_COUNTS_COLUMN);
        
        data[READ_OPERATIONS_COLUMN] = values = new long[nrOfRows];
        for(int row = 0; row < nrOfRows; ++row) {
            values[row] = list.get(row).getReadOperations();
        }
        convertColumnIfPossible(READ_OPERATIONS_COLUMN);
        
        data[WRITE_OPERATIONS_COLUMN] = values = new long[nrOfRows];
        for(int row = 0; row < nrOfRows; ++row) {
            values[row] = list.get(row).getWriteOperations();
        }
        convertColumnIfPossible(WRITE_OPERATIONS_COLUMN);

        data[READ_TIME_COLUMN] = values = new long[nrOfRows];
        for(int row = 0; row < nrOfRows; ++row) {
            values[row] = list.get(row).getReadTime();
        }
        convertColumnIfPossible(READ_TIME_COLUMN);

        data[WRITE_TIME_COLUMN] = values = new long[nrOfRows];
        for(int row = 0; row < nrOfRows; ++row) {
            values[row] = list.get(row).getWriteTime();
        }
        convertColumnIfPossible(WRITE_TIME_COLUMN);

        data[READ_BYTES_COLUMN] = values = new long[nrOfRows];
        for(int row = 0; row < nrOfRows; ++row) {
            values[row] = list.get(row).getReadBytes();
        }
        convertColumnIfPossible(READ_BYTES_COLUMN);
        
        data[WRITTEN_BYTES_COLUMN] = values = new long[nrOfRows];
        for(int row = 0; row < nrOfRows; ++row) {
            values[row] = list.get(row).getWrittenBytes();
        }
        convertColumnIfPossible(WRITTEN_BYTES_COLUMN);
    }

    @Override
    public IOOperations get(int row) {
        // The constructor order differs from the index order: open and close counts, read and
        // written bytes, read and write time, then read and write operations.
        return new IOOperations(getValue(OPEN_COUNTS_COLUMN, row), getValue(CLOSE_COUNTS_COLUMN, row), getValue(READ_BYTES_COLUMN, row), getValue(WRITTEN_BYTES_COLUMN, row), getValue(READ_TIME_COLUMN, row),
                                                                  getValue(WRITE_TIME_COLUMN, row), getValue(READ_OPERATIONS_COLUMN, row), getValue(WRITE_OPERATIONS_COLUMN, row));
    }

    @Override
    public void read(ResourceReader reader, ProgressReporter progressReporter) throws IOException {
        // The version is checked before any column data, and the columns are read in the same
        // order writeColumns produced them.
        reader.readVersion(VERSION);
        readColumns(reader, progressReporter);
    }

    @Override
    public void write(ResourceWriter resourceWriter, ProgressReporter progressReporter) throws IOException {
        // read expects the version followed by the columns, so this sequence must stay in step
        // with read.
        resourceWriter.writeVersion(VERSION);
        writeColumns(resourceWriter, progressReporter);
    }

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
    
    @Override
    public LongValueColumn getReadBytesPerOperationColumn() {
        // Builds a separate one-column LongColumnBase on each call, so the result reflects the
        // data at call time and is not kept here.
        LongColumnBase columns = new LongColumnBase(1);
        final int nrOfRows = size();
        long[][] data = columns.setNrOfRows(nrOfRows);
        long[] values;
        
        data[0] = values = new long[nrOfRows];
        for(int row = 0; row < nrOfRows; ++row) {
            final long readOperations = getValue(READ_OPERATIONS_COLUMN, row);
            // Integer division truncates, e.g. 1000 read bytes over 3 reads gives 333; a row with
            // no reads gives 0 instead of dividing by zero.
            values[row] = (readOperations == 0) ? 0 : getValue(READ_BYTES_COLUMN, row) / readOperations;
        }
        columns.convertColumnIfPossible(0);
        return new LongValueColumnImpl(columns, 0);
    }

    @Override
    public LongValueColumn getReadTroughputColumn() {
        LongColumnBase columns = new LongColumnBase(1);
        final int nrOfRows = size();
        long[][] data = columns.setNrOfRows(nrOfRows);
        long[] values;
        
        data[0] = values = new long[nrOfRows];
        for(int row = 0; row < nrOfRows; ++row) {
            final long readTime = getValue(READ_TIME_COLUMN, row);
            // Computed in double and then truncated: 1500 bytes over a read time of 500_000 gives
            // 1e9 * 1500 / 500_000 = 3_000_000. The double arithmetic keeps the 1e9 scaling from
            // overflowing long, and zero read time gives 0.
            values[row] = (readTime == 0) ? 0 : (long)( 1_000_000_000.0 * getValue(READ_BYTES_COLUMN, row) / readTime);
        }
        columns.convertColumnIfPossible(0);
        return new LongValueColumnImpl(columns, 0);
    }

    @Override
    public LongValueColumn getTimePerReadOperationColumn() {
        LongColumnBase columns = new LongColumnBase(1);
        final int nrOfRows = size();
        long[][] data = columns.setNrOfRows(nrOfRows);
        long[] values;
        
        data[0] = values = new long[nrOfRows];
        for(int row = 0; row < nrOfRows; ++row) {
            final long readOperations = getValue(READ_OPERATIONS_COLUMN, row);
            // Average read time per read operation, truncated; a row with no reads gives 0.
            values[row] = (readOperations == 0) ? 0 : getValue(READ_TIME_COLUMN, row) / readOperations;
        }
        columns.convertColumnIfPossible(0);
        return new LongValueColumnImpl(columns, 0);
    }
    
    @Override
    public LongValueColumn getTimePerWriteOperationColumn() {
        LongColumnBase columns = new LongColumnBase(1);
        final int nrOfRows = size();
        long[][] data = columns.setNrOfRows(nrOfRows);
        long[] values;
        
        data[0] = values = new long[nrOfRows];
        for(int row = 0; row < nrOfRows; ++row) {
            final long writeOperations = getValue(WRITE_OPERATIONS_COLUMN, row);
            // Write time divided by write operations, truncated; a row with no writes gives 0.
            values[row] = (writeOperations == 0) ? 0 : getValue(WRITE_TIME_COLUMN, row) / writeOperations;
        }
        columns.convertColumnIfPossible(0);
        return new LongValueColumnImpl(columns, 0);
    }
    
    @Override
    public LongValueColumn getWriteThroughputColumn() {
        LongColumnBase columns = new LongColumnBase(1);
        final int nrOfRows = size();
        long[][] data = columns.setNrOfRows(nrOfRows);
        long[] values;
        
        data[0] = values = new long[nrOfRows];
        for(int row = 0; row < nrOfRows; ++row) {
            final long writeTime = getValue(WRITE_TIME_COLUMN, row);
            // Same scaling as the read throughput, with written bytes over write time; zero write
            // time gives 0.
            values[row] = (writeTime == 0) ? 0 : (long)( 1_000_000_000.0 * getValue(WRITTEN_BYTES_COLUMN, row) / writeTime);
        }
        columns.convertColumnIfPossible(0);
        return new LongValueColumnImpl(columns, 0);
    }

    @Override
    public LongValueColumn getWrittenBytesPerOperationColumn() {
        LongColumnBase columns = new LongColumnBase(1);
        final int nrOfRows = size();
        long[][] data = columns.setNrOfRows(nrOfRows);
        long[] values;
        
        data[0] = values = new long[nrOfRows];
        for(int row = 0; row < nrOfRows; ++row) {
            final long writeOperations = getValue(WRITE_OPERATIONS_COLUMN, row);
            // Written bytes per write, truncated by integer division; a row with no writes gives
            // 0.
            values[row] = (writeOperations == 0) ? 0 : getValue(WRITTEN_BYTES_COLUMN, row) / writeOperations;
        }
        columns.convertColumnIfPossible(0);
        return new LongValueColumnImpl(columns, 0);
    }
}
