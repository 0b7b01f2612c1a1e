/*
 * Stores a list of I/O records as a column table, where each record carries a descriptor, open and
 * close timestamps, the opening and closing thread ids and names, and read/write operation counts,
 * times and byte totals. The eleven long fields live in the LongColumnBase table, and the two
 * thread names live in separate UTF8StringColumn instances. fromList splits the records into
 * columns, get rebuilds one record from a row index, and read/write move the whole table through a
 * versioned resource format. Row i of every column, long or string, belongs to the same record.
 * The ratio getters derive a new one-column table from two stored columns on every call.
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

public class IOOperationsAndDetailsColumnImpl extends LongColumnBase
    implements SerializableColumn<IOOperationsAndDetails>, IOOperationsAndDetailsColumn {
    private static final long INVALID = 0;
    /**
     * Format version written at the head of the stream by write and checked by readVersion in
     * read.
     */
    private static final int VERSION = 1;
    
    /**
     * Indices into the long[][] returned by setNrOfRows. They must stay distinct and below
     * NR_OF_COLUMNS, which sizes the superclass table in the constructor.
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
     * Each view pairs this table with one column index and is returned unchanged by the matching
     * getter; field order here need not follow the index order.
     */
    private final LongValueColumnImpl fdColumn = new LongValueColumnImpl(this, FD_COLUMN);
    private final LongValueColumnImpl openTimestampColumn = new LongValueColumnImpl(this, OPEN_TIMESTAMP_COLUMN);
    private final LongValueColumnImpl closeTimestampColumn = new LongValueColumnImpl(this, CLOSE_TIMESTAMP_COLUMN);
    private final LongValueColumnImpl openingThreadIdColumn = new LongValueColumnImpl(this, OPENING_THREAD_ID_COLUMN);
    /**
     * Thread names are kept outside the long table in their own string columns and are serialized
     * after it.
     */
    private final UTF8StringColumn openingThreadNameColumn;
    private final LongValueColumnImpl closingThreadIdColumn = new LongValueColumnImpl(this, CLOSING_THREAD_ID_COLUMN);
    private final UTF8StringColumn closingThreadNameColumn;
    private final LongValueColumnImpl readOperationsColumn = new LongValueColumnImpl(this, READ_OPERATIONS_COLUMN);
    private final LongValueColumnImpl writeOperationsColumn = new LongValueColumnImpl(this, WRITE_OPERATIONS_COLUMN);
    private final LongValueColumnImpl readTimeColumn = new LongValueColumnImpl(this, READ_TIME_COLUMN);
    private final LongValueColumnImpl writeTimeColumn = new LongValueColumnImpl(this, WRITE_TIME_COLUMN);
    private final LongValueColumnImpl readBytesColumn = new LongValueColumnImpl(this, READ_BYTES_COLUMN);
    private final LongValueColumnImpl writtenBytesColumn =
        new LongValueColumnImpl(this, WRITTEN_BYTES_COLUMN);
    
    /**
     * super(NR_OF_COLUMNS) sizes the long table; the two name columns start empty and are filled
     * by fromList or read.
     */
    public IOOperationsAndDetailsColumnImpl() {
        super(NR_OF_COLUMNS);
        this.openingThreadNameColumn = new UTF8StringColumn();
        this.closingThreadNameColumn = new UTF8StringColumn();
    }
    
    /**
     * Fills each long column in turn: allocate an array of list.size() entries, copy one getter's
     * value per row, then call convertColumnIfPossible on that column before moving to the next.
     * An empty list yields zero-row columns, and a null element fails with a NullPointerException
     * at its first getter call.
     */
    public void fromList(List<IOOperationsAndDetails> list) {
        int nrOfRows = list.size();
        
        // The returned array holds one slot per column, and each slot is replaced below with a
        // freshly filled array.
        long[][] values = setNrOfRows(nrOfRows);
        
        values[FD_COLUMN] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            values[FD_COLUMN][i] = list.get(i).getFd();
        }
        convertColumnIfPossible(FD_COLUMN);
        
        values[OPEN_TIMESTAMP_COLUMN] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            values[OPEN_TIMESTAMP_COLUMN][i] = list.get(i).getOpenTimestamp();
        }
        convertColumnIfPossible(OPEN_TIMESTAMP_COLUMN);
        
        values[OPENING_THREAD_ID_COLUMN] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            values[OPENING_THREAD_ID_COLUMN][i] = list.get(i).getOpeningThreadId();
        }
        convertColumnIfPossible(OPENING_THREAD_ID_COLUMN);
        
        values[CLOSE_TIMESTAMP_COLUMN] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            values[CLOSE_TIMESTAMP_COLUMN][i] = list.get(i).getCloseTimestamp();
        }
        convertColumnIfPossible(CLOSE_TIMESTAMP_COLUMN);
        
        values[CLOSING_THREAD_ID_COLUMN] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            values[CLOSING_THREAD_ID_COLUMN][i] = list.get(i).getClosingThreadId();
        }
        convertColumnIfPossible(CLOSING_THREAD_ID_COLUMN);
        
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
        
        // Both name arrays are filled in one final pass because neither goes into the long table;
        // they are handed to their string columns as whole arrays.
        UTF8String[] openingThreadNames = new UTF8String[nrOfRows];
        UTF8String[] closingThreadNames = new UTF8String[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            openingThreadNames[i] = list.get(i).getOpeningThreadName();
            closingThreadNames[i] = list.get(i).getClosingThreadName();
        }
        this.openingThreadNameColumn.setList(openingThreadNames);
        this.closingThreadNameColumn.setList(closingThreadNames);
    }

    /**
     * The argument order (descriptor, open time, opening thread id and name, close time, closing
     * thread id and name, read and written bytes, read and write times, read and write operation
     * counts) differs from the column index order. It must match the record constructor's
     * parameter order, or fields end up swapped without any error.
     */
    public IOOperationsAndDetails get(int index) {
        return new IOOperationsAndDetails(
            getValue(FD_COLUMN, index), getValue(OPEN_TIMESTAMP_COLUMN, index),
            getValue(OPENING_THREAD_ID_COLUMN, index), openingThreadNameColumn.get(index),
            getValue(CLOSE_TIMESTAMP_COLUMN, index), getValue(CLOSING_THREAD_ID_COLUMN, index),
            closingThreadNameColumn.get(index), getValue(READ_BYTES_COLUMN, index), 
            getValue(WRITTEN_BYTES_COLUMN, index), getValue(READ_TIME_COLUMN, index), 
            getValue(WRITE_TIME_COLUMN, index), getValue(READ_OPERATIONS_COLUMN, index), 
            getValue(WRITE_OPERATIONS_COLUMN, index)
        );
    }

    /**
     * Reads in exactly the order write emits: version check, the long columns through readColumns,
     * then the opening names, then the closing names. Changing the order in one method without the
     * other breaks loading of stored data.
     */
    public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
        reader.readVersion(VERSION);
        
        readColumns(reader, reporter);
        
        openingThreadNameColumn.read(reader, reporter);
        closingThreadNameColumn.read(reader, reporter);
    }

    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
        writer.writeVersion(VERSION);
        
        writeColumns(writer, reporter);

        openingThreadNameColumn.write(writer, reporter);
        closingThreadNameColumn.write(writer, reporter);
    }
    
    /**
     * The long table's own estimate plus twice the opening name column's estimate, which covers
     * both name columns because both hold the same number of rows.
     */
    @Override
    public long getWork(int size) {
        return super.getWork(size) + 2 * openingThreadNameColumn.getWork(size);
    }
    
    public LongValueColumn getCloseTimestampColumn() {
        return closeTimestampColumn;
    }

    public LongValueColumn getClosingThreadIdColumn() {
        return closingThreadIdColumn;
    }

    public UTF8StringColumn getClosingThreadNameColumn() {
        return closingThreadNameColumn;
    }

    public LongValueColumn getFdColumn() {
        return fdColumn;
    }

    public LongValueColumn getOpenTimestampColumn() {
        return openTimestampColumn;
    }

    public LongValueColumn getOpeningThreadIdColumn() {
        return openingThreadIdColumn;
    }

    public UTF8StringColumn getOpeningThreadNameColumn() {
        return openingThreadNameColumn;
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
     * Computed fresh on every call into a new one-column LongColumnBase of size() rows, so later
     * changes to this table do not show in the result. Each row is READ_BYTES divided by
     * READ_OPERATIONS with integer division, for example 1000 bytes over 3 operations gives 333. A
     * row with zero operations gets 0 instead of an ArithmeticException.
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
        // Applied after the values are in place, just as fromList does for each stored column.
        base.convertColumnIfPossible(0);
        
        return new LongValueColumnImpl(base, 0);
    }

    /**
     * Read bytes scaled by 1e9 per unit of read time. The multiplication runs in double, so the
     * product cannot overflow a long, and the cast drops the fraction. For example, 500 bytes over
     * a read time of 250,000,000 gives 1e9 * 500 / 250,000,000 = 2000. A row with zero read time
     * yields 0.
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
     * Average read time per read operation by integer division, for example a time of 10 over 4
     * operations gives 2; rows with no reads get 0.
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
     * Write-side counterpart of getTimePerReadOperationColumn: WRITE_TIME divided by
     * WRITE_OPERATIONS, 0 where no writes happened.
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
     * Written bytes per write operation by integer division, for example 10 bytes over 4 writes
     * gives 2; rows with no writes get 0.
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
