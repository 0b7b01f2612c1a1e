/*
 * Stores aggregated I/O counters as an eight-column long table in LongColumnBase: open and close
 * counts plus read and write operation counts, times and byte totals. fromList splits the records
 * into columns, get rebuilds one record per row, and read/write move the table through a versioned
 * resource format that holds only the long columns. Getters return views bound to one column
 * index. The ratio getters build a new one-column table from two stored columns on every call, so
 * their results are snapshots of the current rows.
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

public class IOOperationsColumnImpl extends LongColumnBase
    implements SerializableColumn<IOOperations>, IOOperationsColumn {
    private static final long INVALID = 0;
    /**
     * Format version written first by write and checked by readVersion in read.
     */
    private static final int VERSION = 1;
    
    /**
     * Indices into the long[][] from setNrOfRows; they must stay distinct and below NR_OF_COLUMNS,
     * which sizes the table in the constructor.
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
     * Each view pairs this table with one column index and is returned unchanged by its getter.
     */
    private final LongValueColumnImpl openCountsColumn = new LongValueColumnImpl(this,
        OPEN_COUNTS_COLUMN);
    private final LongValueColumnImpl closeCountsColumn = new LongValueColumnImpl(this,
        CLOSE_COUNTS_COLUMN);
    private final LongValueColumnImpl readOperationsColumn = new LongValueColumnImpl(this,
        READ_OPERATIONS_COLUMN);
    private final LongValueColumnImpl writeOperationsColumn = new LongValueColumnImpl(this,
        WRITE_OPERATIONS_COLUMN);
    private final LongValueColumnImpl readTimeColumn = new LongValueColumnImpl(this,
        READ_TIME_COLUMN);
    private final LongValueColumnImpl writeTimeColumn = new LongValueColumnImpl(this,
        WRITE_TIME_COLUMN);
    private final LongValueColumnImpl readBytesColumn = new LongValueColumnImpl(this,
        READ_BYTES_COLUMN);
    private final LongValueColumnImpl writtenBytesColumn = new LongValueColumnImpl(this,
        WRITTEN_BYTES_COLUMN);

    public IOOperationsColumnImpl() {
        super(NR_OF_COLUMNS);
    }
    
    /**
     * Fills one column at a time: allocate list.size() entries, copy the matching getter per row,
     * then call convertColumnIfPossible on that column. An empty list gives zero-row columns, and
     * a null element throws a NullPointerException at its first getter call.
     */
    public void fromList(List<IOOperations> list) {
        int nrOfRows = list.size();
        
        long[][] values = setNrOfRows(nrOfRows);
        
        values[OPEN_COUNTS_COLUMN] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            values[OPEN_COUNTS_COLUMN][i] = list.get(i).getOpenCount();
        }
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
     * The arguments are passed as open and close counts, bytes, times, then operation counts,
     * which is not the column index order. They must follow the record constructor's parameter
     * order, or values are silently swapped.
     */
    public IOOperations get(int index) {
        return new IOOperations(
            getValue(OPEN_COUNTS_COLUMN, index), getValue(CLOSE_COUNTS_COLUMN, index),
            getValue(READ_BYTES_COLUMN, index), getValue(WRITTEN_BYTES_COLUMN, index),
            getValue(READ_TIME_COLUMN, index), getValue(WRITE_TIME_COLUMN, index),
            getValue(READ_OPERATIONS_COLUMN, index), getValue(WRITE_OPERATIONS_COLUMN, index));
    }

    /**
     * Must mirror write: version first, then the long columns through readColumns.
     */
    public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
        reader.readVersion(VERSION);
        
        readColumns(reader, reporter);
    }

    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
        writer.writeVersion(VERSION);
        
        writeColumns(writer, reporter);
    }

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
     * Computes READ_BYTES divided by READ_OPERATIONS per row with integer division into a new
     * one-column table of size() rows, for example 1000 bytes over 3 reads gives 333. Zero
     * operations yield 0 instead of an ArithmeticException.
     */
    public LongValueColumn getReadBytesPerOperationColumn() {
        LongColumnBase base = new LongColumnBase(1);
        int nrOfRows = size();
        
        long[][] values = base.setNrOfRows(nrOfRows);
        values[0] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            long divisor = getValue(READ_OPERATIONS_COLUMN, i);
            values[0][i] = divisor == 0 ? 0 : getValue(READ_BYTES_COLUMN, i) / divisor;
        }
        base.convertColumnIfPossible(0);
        
        return new LongValueColumnImpl(base, 0);
    }

    /**
     * Scales read bytes by 1e9 in double arithmetic before dividing by read time, which avoids
     * long overflow; the cast truncates the fraction. For example, 500 bytes over 250,000,000
     * gives 2000. Zero read time yields 0.
     */
    public LongValueColumn getReadTroughputColumn() {
        LongColumnBase base = new LongColumnBase(1);
        int nrOfRows = size();
        
        long[][] values = base.setNrOfRows(nrOfRows);
        values[0] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            long divisor = getValue(READ_TIME_COLUMN, i);
            values[0][i] = divisor == 0 ? 0 : (long)((1e9 * getValue(READ_BYTES_COLUMN, i)) / divisor); 
        }
        base.convertColumnIfPossible(0);
        
        return new LongValueColumnImpl(base, 0);
    }

    /**
     * Read time per read operation by integer division, for example 10 over 4 gives 2; rows
     * without reads get 0.
     */
    public LongValueColumn getTimePerReadOperationColumn() {
        LongColumnBase base = new LongColumnBase(1);
        int nrOfRows = size();
        
        long[][] values = base.setNrOfRows(nrOfRows);
        values[0] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            long divisor = getValue(READ_OPERATIONS_COLUMN, i);
            values[0][i] = divisor == 0 ? 0 : getValue(READ_TIME_COLUMN, i) / divisor;
        }
        base.convertColumnIfPossible(0);
        
        return new LongValueColumnImpl(base, 0);
    }

    /**
     * WRITE_TIME divided by WRITE_OPERATIONS per row, with 0 where no writes happened.
     */
    public LongValueColumn getTimePerWriteOperationColumn() {
        LongColumnBase base = new LongColumnBase(1);
        int nrOfRows = size();
        
        long[][] values = base.setNrOfRows(nrOfRows);
        values[0] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            long divisor = getValue(WRITE_OPERATIONS_COLUMN, i);
            values[0][i] = divisor == 0 ? 0 : getValue(WRITE_TIME_COLUMN, i) / divisor;
        }
        base.convertColumnIfPossible(0);
        
        return new LongValueColumnImpl(base, 0);
    }

    /**
     * Same double-based scaling as getReadTroughputColumn, applied to written bytes and write
     * time; zero write time yields 0.
     */
    public LongValueColumn getWriteThroughputColumn() {
        LongColumnBase base = new LongColumnBase(1);
        int nrOfRows = size();
        
        long[][] values = base.setNrOfRows(nrOfRows);
        values[0] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            long divisor = getValue(WRITE_TIME_COLUMN, i);
            values[0][i] =
                divisor == 0 ? 0 : (long)((1e9 * getValue(WRITTEN_BYTES_COLUMN, i)) / divisor); 
        }
        base.convertColumnIfPossible(0);
        
        return new LongValueColumnImpl(base, 0);
    }

    /**
     * Written bytes per write operation by integer division, 0 for rows without writes.
     */
    public LongValueColumn getWrittenBytesPerOperationColumn() {
        LongColumnBase base = new LongColumnBase(1);
        int nrOfRows = size();
        
        long[][] values = base.setNrOfRows(nrOfRows);
        values[0] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            long divisor = getValue(WRITE_OPERATIONS_COLUMN, i);
            values[0][i] = divisor == 0 ? 0 : getValue(WRITTEN_BYTES_COLUMN, i) / divisor;
        }
        base.convertColumnIfPossible(0);
        
        return new LongValueColumnImpl(base, 0);
    }
}
