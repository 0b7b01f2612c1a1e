/*
 * Stores IO records as eleven long columns held by LongColumnBase plus two UTF8String columns for
 * the opening and closing thread names. fromList splits the records field by field into the long
 * columns and the name arrays, and get reassembles one record from a single row of all thirteen.
 * Serialization writes the version, the long columns, then the opening and then the closing names,
 * and read consumes them in that same order. The plain getters hand out per-field column views,
 * while the per-operation and throughput getters compute a fresh derived column from the stored
 * values on every call.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.io.IOOperationsAndDetails;
import com.sap.jvm.profiling.snapshot.io.IOOperationsAndDetailsColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongColumnBase;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumnImpl;

import java.io.IOException;
import java.util.List;

public class IOOperationsAndDetailsColumnImpl extends LongColumnBase implements SerializableColumn<IOOperationsAndDetails>, IOOperationsAndDetailsColumn {

    private static final long INVALID = 0L;
    private static final int VERSION = 1;

    /**
     * These constants are indices into the LongColumnBase data; NR_OF_COLUMNS must stay one past
     * the highest index, here 11 for indices 0 to 10.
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
    private static final int NR_OF_COLUMNS = 11;

    /**
     * Each view pairs this object with one column index; the field order here differs from the
     * index order, which does not matter because only the index ties a view to its data.
     */
    private final LongValueColumnImpl fdColumn = new LongValueColumnImpl(this, FD_COLUMN);
    private final LongValueColumnImpl openTimestampColumn = new LongValueColumnImpl(this, OPEN_TIMESTAMP_COLUMN);
    private final LongValueColumnImpl closeTimestampColumn = new LongValueColumnImpl(this, CLOSE_TIMESTAMP_COLUMN);
    private final LongValueColumnImpl openingThreadIdColumn = new LongValueColumnImpl(this, OPENING_THREAD_ID_COLUMN);
    /**
     * The thread names live outside LongColumnBase in their own string columns and are serialized
     * after all the long columns.
     */
    private final UTF8StringColumn openingThreadNameColumn;
    private final LongValueColumnImpl closingThreadIdColumn = new LongValueColumnImpl(this, CLOSING_THREAD_ID_COLUMN);
    private final UTF8StringColumn closingThreadNameColumn;
    private final LongValueColumnImpl readOperationsColumn = new LongValueColumnImpl(this, READ_OPERATIONS_COLUMN);
    private final LongValueColumnImpl writeOperationsColumn = new LongValueColumnImpl(this, WRITE_OPERATIONS_COLUMN);
    private final LongValueColumnImpl readTimeColumn = new LongValueColumnImpl(this, READ_TIME_COLUMN);
    private final LongValueColumnImpl writeTimeColumn = new LongValueColumnImpl(this, WRITE_TIME_COLUMN);
    private final LongValueColumnImpl readBytesColumn = new LongValueColumnImpl(this, READ_BYTES_COLUMN);
    private final LongValueColumnImpl writtenBytesColumn = new LongValueColumnImpl(this, WRITTEN_BYTES_COLUMN);
    
    public IOOperationsAndDetailsColumnImpl() {
        super(NR_OF_COLUMNS);
        this.openingThreadNameColumn = new UTF8StringColumn();
        this.closingThreadNameColumn = new UTF8StringColumn();
    }
    
    @Override
    public void fromList(List<IOOperationsAndDetails> list) {
        final int nrOfRows = list.size();
        // setNrOfRows hands back the per-column slots; each slot gets a fresh array of nrOfRows
        // values, which is passed to convertColumnIfPossible before the next column is built.
        long[][] data = setNrOfRows(nrOfRows);
        long[] values;
        
        data[FD_COLUMN] = values = new long[nrOfRows];
        for(int row = 0; row < nrOfRows; ++row) {
            values[row] = list.get(row).getFd();
        }
        convertColumnIfPossible(FD_COLUMN);
        
        data[OPEN_TIMESTAMP_COLUMN] = values = new long[nrOfRows];
        for(int row = 0; row < nrOfRows; ++row) {
            values[row] = list.get(row).getOpenTimestamp();
        }
        convertColumnIfPossible(OPEN_TIMESTAMP_COLUMN);
        
        data[OPENING_THREAD_ID_COLUMN] = values = new long[nrOfRows];
        for(int row = 0; row < nrOfRows; ++row) {
            values[row] = list.get(row).getOpeningThreadId();
        }
        convertColumnIfPossible(OPENING_THREAD_ID_COLUMN);
        
        data[CLOSE_TIMESTAMP_COLUMN] = values = new long[nrOfRows];
        for(int row = 0; row < nrOfRows; ++row) {
            values[row] = list.get(row).getCloseTimestamp();
        }
        convertColumnIfPossible(CLOSE_TIMESTAMP_COLUMN);
        
        data[CLOSING_THREAD_ID_COLUMN] = values = new long[nrOfRows];
        for(int row = 0; row < nrOfRows; ++row) {
            values[row] = list.get(row).getClosingThreadId();
        }
        convertColumnIfPossible(CLOSING_THREAD_ID_COLUMN);
        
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
        
        // Both name arrays are filled in one pass and handed over whole, so the name columns end
        // up with the same row count as the long columns.
        UTF8String[] openingNames = new UTF8String[nrOfRows];
        UTF8String[] closingNames = new UTF8String[nrOfRows];
        for(int row = 0; row < nrOfRows; ++row) {
            openingNames[row] = list.get(row).getOpeningThreadName();
            closingNames[row] = list.get(row).getClosingThreadName();
        }
        openingThreadNameColumn.setList(openingNames);
        closingThreadNameColumn.setList(closingNames);
    }

    @Override
    public IOOperationsAndDetails get(int row) {
        // The constructor takes fields in a different order from the column indices: after the
        // closing thread name come read and written bytes, then read and write time, then read and
        // write operations; a swapped argument here would silently mix up fields.
        return new IOOperationsAndDetails(getValue(FD_COLUMN, row), getValue(OPEN_TIMESTAMP_COLUMN, row), getValue(OPENING_THREAD_ID_COLUMN, row),
           openingThreadNameColumn.get(row), getValue(CLOSE_TIMESTAMP_COLUMN, row), getValue(CLOSING_THREAD_ID_COLUMN, row), closingThreadNameColumn.get(row),
           getValue(READ_BYTES_COLUMN, row), getValue(WRITTEN_BYTES_COLUMN, row), getValue(READ_TIME_COLUMN, row), getValue(WRITE_TIME_COLUMN, row),
           getValue(READ_OPERATIONS_COLUMN, row), getValue(WRITE_OPERATIONS_COLUMN, row));
    }

    @Override
    public void read(ResourceReader reader, ProgressReporter progressReporter) throws IOException {
        // The version is checked first; then the long columns, opening names and closing names are
        // read in exactly the order write produces them.
        reader.readVersion(VERSION);
        readColumns(reader, progressReporter);
        this.openingThreadNameColumn.read(reader, progressReporter);
        this.closingThreadNameColumn.read(reader, progressReporter);
    }
    
    @Override
    public void write(ResourceWriter resourceWriter, ProgressReporter progressReporter)
            throws IOException {
        // read expects exactly this sequence, so reordering these steps without changing read in
        // the same way would break loading.
        resourceWriter.writeVersion(VERSION);
        writeColumns(resourceWriter, progressReporter);
        this.openingThreadNameColumn.write(resourceWriter, progressReporter);
        this.closingThreadNameColumn.write(resourceWriter, progressReporter);
    }
    
    @Override
    public long getWork(int read) {
        // The name columns' work is estimated from the opening name column alone and counted
        // twice, once for each name column, on top of the long columns' work.
        return super.getWork(read)+2*this.openingThreadNameColumn.getWork(read);
    }
    
    @Override
    public LongValueColumn getCloseTimestampColumn() {
        // These getters return the same view objects on every call, unlike the derived-column
        // getters below, which build new ones.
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
    
    @Override
    public LongValueColumn getReadBytesPerOperationColumn() {
        // Builds a separate one-column LongColumnBase on each call, so the result is computed from
        // the current data and is not kept by this object.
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
            // The bytes are scaled by 1e9 in double arithmetic, divided by the read time and
            // truncated to long; e.g. 4096 bytes over a read time of 2_000_000 gives 2_048_000.
            // Zero read time gives 0.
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
            // Average read time per read operation, truncated by integer division; a row with no
            // reads gives 0.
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
            // Doing the 1e9 scaling in double keeps large byte counts from overflowing long before
            // the division; zero write time gives 0.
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
