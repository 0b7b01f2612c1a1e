/*
 * Stores a list of per-file I/O records column by column. Eleven numeric fields sit in the long
 * columns managed by LongColumnBase, and the opening and closing thread names sit in two separate
 * UTF8StringColumn objects. fromList fills every column from the records, and get rebuilds one
 * record from a row. write and read stream the version, the long columns, then the two name
 * columns, in that fixed order. The typed getters return views bound to this object and a column
 * index. The per-operation and throughput getters build a new one-column table from the current
 * values on each call.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.io.IOOperationsAndDetails;
import com.sap.jvm.profiling.snapshot.io.IOOperationsAndDetailsColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;

import java.io.IOException;
import java.util.List;

public class IOOperationsAndDetailsColumnImpl extends LongColumnBase implements
        SerializableColumn<IOOperationsAndDetails>, IOOperationsAndDetailsColumn {

    private static final long INVALID = 0;

    /**
     * Written first by write and checked first by read. The index constants below are positions in
     * the base class's column array, and every fill and lookup in this class goes through them.
     */
    private static final int VERSION = 1;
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
     * Counts only the long columns. The two thread name columns are held outside the base class,
     * so they are not included in this number.
     */
    private static final int NR_OF_COLUMNS = 11;

    /**
     * Each LongValueColumnImpl field is a view on this table at one column index, assigned once in
     * the constructor. The two UTF8StringColumn fields hold their own rows.
     */
    private final LongValueColumnImpl fdColumn;
    private final LongValueColumnImpl openTimestampColumn;
    private final LongValueColumnImpl closeTimestampColumn;
    private final LongValueColumnImpl openingThreadIdColumn;
    private final UTF8StringColumn openingThreadNameColumn;
    private final LongValueColumnImpl closingThreadIdColumn;
    private final UTF8StringColumn closingThreadNameColumn;
    private final LongValueColumnImpl readOperationsColumn;
    private final LongValueColumnImpl writeOperationsColumn;
    private final LongValueColumnImpl readTimeColumn;
    private final LongValueColumnImpl writeTimeColumn;
    private final LongValueColumnImpl readBytesColumn;
    private final LongValueColumnImpl writtenBytesColumn;

    @Override
    public void fromList(List<IOOperationsAndDetails> list) {
        // setNrOfRows gives back the base class's column array sized for size rows. Each block
        // below puts a new array in one slot, fills it from the records and then hands that slot
        // to the base class's conversion step. An empty list gives zero-length columns.
        int size = list.size();
        long[][] columns = setNrOfRows(size);

        columns[FD_COLUMN] = new long[size];
        for (int i = 0; i < size; ++i) {
            columns[FD_COLUMN][i] = list.get(i).getFd();
        }
        convertColumnIfPossible(FD_COLUMN);

        columns[OPEN_TIMESTAMP_COLUMN] = new long[size];
        for (int i = 0; i < size; ++i) {
            columns[OPEN_TIMESTAMP_COLUMN][i] = list.get(i).getOpenTimestamp();
        }
        convertColumnIfPossible(OPEN_TIMESTAMP_COLUMN);

        columns[OPENING_THREAD_ID_COLUMN] = new long[size];
        for (int i = 0; i < size; ++i) {
            columns[OPENING_THREAD_ID_COLUMN][i] = list.get(i).getOpeningThreadId();
        }
        convertColumnIfPossible(OPENING_THREAD_ID_COLUMN);

        columns[CLOSE_TIMESTAMP_COLUMN] = new long[size];
        for (int i = 0; i < size; ++i) {
            columns[CLOSE_TIMESTAMP_COLUMN][i] = list.get(i).getCloseTimestamp();
        }
        convertColumnIfPossible(CLOSE_TIMESTAMP_COLUMN);

        columns[CLOSING_THREAD_ID_COLUMN] = new long[size];
        for (int i = 0; i < size; ++i) {
            columns[CLOSING_THREAD_ID_COLUMN][i] = list.get(i).getClosingThreadId();
        }
        convertColumnIfPossible(CLOSING_THREAD_ID_COLUMN);

        columns[READ_OPERATIONS_COLUMN] = new long[size];
        for (int i = 0; i < size; ++i) {
            columns[READ_OPERATIONS_COLUMN][i] = list.get(i).getReadOperations();
        }
        convertColumnIfPossible(READ_OPERATIONS_COLUMN);

        columns[WRITE_OPERATIONS_COLUMN] = new long[size];
        for (int i = 0; i < size; ++i) {
            columns[WRITE_OPERATIONS_COLUMN][i] = list.get(i).getWriteOperations();
        }
        convertColumnIfPossible(WRITE_OPERATIONS_COLUMN);

        columns[READ_TIME_COLUMN] = new long[size];
        for (int i = 0; i < size; ++i) {
            columns[READ_TIME_COLUMN][i] = list.get(i).getReadTime();
        }
        convertColumnIfPossible(READ_TIME_COLUMN);

        columns[WRITE_TIME_COLUMN] = new long[size];
        for (int i = 0; i < size; ++i) {
            columns[WRITE_TIME_COLUMN][i] = list.get(i).getWriteTime();
        }
        convertColumnIfPossible(WRITE_TIME_COLUMN);

        columns[READ_BYTES_COLUMN] = new long[size];
        for (int i = 0; i < size; ++i) {
            columns[READ_BYTES_COLUMN][i] = list.get(i).getReadBytes();
        }
        convertColumnIfPossible(READ_BYTES_COLUMN);

        columns[WRITTEN_BYTES_COLUMN] = new long[size];
        for (int i = 0; i < size; ++i) {
            columns[WRITTEN_BYTES_COLUMN][i] = list.get(i).getWrittenBytes();
        }
        convertColumnIfPossible(WRITTEN_BYTES_COLUMN);

        // Both name arrays are built in one pass, so row i of each string column lines up with row
        // i of the long columns.
        UTF8String[] openingNames = new UTF8String[size];
        UTF8String[] closingNames = new UTF8String[size];
        for (int i = 0; i < size; ++i) {
            openingNames[i] = list.get(i).getOpeningThreadName();
            closingNames[i] = list.get(i).getClosingThreadName();
        }
        openingThreadNameColumn.setList(openingNames);
        closingThreadNameColumn.setList(closingNames);
    }

    @Override
    public IOOperationsAndDetails get(int index) {
        // The IOOperationsAndDetails constructor takes the byte totals before the times and the
        // operation counts last, which is not the column index order. Any new field must be placed
        // to match the constructor's parameters, not the index constants.
        return new IOOperationsAndDetails(getValue(FD_COLUMN, index), getValue(OPEN_TIMESTAMP_COLUMN, index),
                getValue(OPENING_THREAD_ID_COLUMN, index), openingThreadNameColumn.get(index), getValue(
                        CLOSE_TIMESTAMP_COLUMN, index), getValue(CLOSING_THREAD_ID_COLUMN, index),
                closingThreadNameColumn.get(index), getValue(READ_BYTES_COLUMN, index), getValue(WRITTEN_BYTES_COLUMN,
                        index), getValue(READ_TIME_COLUMN, index), getValue(WRITE_TIME_COLUMN, index),
                getValue(READ_OPERATIONS_COLUMN, index), getValue(WRITE_OPERATIONS_COLUMN, index));
    }

    @Override
    public void read(ResourceReader reader, ProgressReporter progressReporter) throws IOException {
        // Must mirror write exactly: version, long columns, opening names, closing names. Reading
        // the sections in any other order would load data into the wrong columns.
        reader.readVersion(VERSION);
        readColumns(reader, progressReporter);
        openingThreadNameColumn.read(reader, progressReporter);
        closingThreadNameColumn.read(reader, progressReporter);
    }

    /**
     * Binds each long view to this table and its column index. The two name columns are separate
     * objects that fromList and read fill later.
     */
    public IOOperationsAndDetailsColumnImpl() {
        super(NR_OF_COLUMNS);
        fdColumn = new LongValueColumnImpl(this, FD_COLUMN);
        openTimestampColumn = new LongValueColumnImpl(this, OPEN_TIMESTAMP_COLUMN);
        closeTimestampColumn = new LongValueColumnImpl(this, CLOSE_TIMESTAMP_COLUMN);
        openingThreadIdColumn = new LongValueColumnImpl(this, OPENING_THREAD_ID_COLUMN);
        openingThreadNameColumn = new UTF8StringColumn();
        closingThreadIdColumn = new LongValueColumnImpl(this, CLOSING_THREAD_ID_COLUMN);
        closingThreadNameColumn = new UTF8StringColumn();
        readOperationsColumn = new LongValueColumnImpl(this, READ_OPERATIONS_COLUMN);
        writeOperationsColumn = new LongValueColumnImpl(this, WRITE_OPERATIONS_COLUMN);
        readTimeColumn = new LongValueColumnImpl(this, READ_TIME_COLUMN);
        writeTimeColumn = new LongValueColumnImpl(this, WRITE_TIME_COLUMN);
        readBytesColumn = new LongValueColumnImpl(this, READ_BYTES_COLUMN);
        writtenBytesColumn = new LongValueColumnImpl(this, WRITTEN_BYTES_COLUMN);
    }

    @Override
    public void write(ResourceWriter writer, ProgressReporter progressReporter) throws IOException {
        // The stream layout is version, all long columns, opening names, then closing names, and
        // read depends on this order.
        writer.writeVersion(VERSION);
        writeColumns(writer, progressReporter);
        openingThreadNameColumn.write(writer, progressReporter);
        closingThreadNameColumn.write(writer, progressReporter);
    }

    @Override
    public long getWork(int size) {
        // The estimate is the base class's cost for the long columns plus the cost of two string
        // columns. Both string columns are costed with the opening name column's getWork, since
        // each has size rows.
        return super.getWork(size) + 2 * openingThreadNameColumn.getWork(size);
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
        // Copies the quotient into a new one-column table, so later changes to this table do not
        // reach the returned view. Integer division truncates: 1000 bytes over 3 read operations
        // gives 333. A row with no read operations gets 0 instead of throwing ArithmeticException.
        LongColumnBase result = new LongColumnBase(1);
        int size = size();
        long[][] columns = result.setNrOfRows(size);

        columns[0] = new long[size];
        for (int i = 0; i < size; ++i) {
            long numberOfReadOperations = getValue(READ_OPERATIONS_COLUMN, i);
            columns[0][i] = (numberOfReadOperations == 0) ? 0 : getValue(READ_BYTES_COLUMN, i) / numberOfReadOperations;
        }
        result.convertColumnIfPossible(0);

        return new LongValueColumnImpl(result, 0);
    }

    @Override
    public LongValueColumn getReadTroughputColumn() {
        LongColumnBase result = new LongColumnBase(1);
        int size = size();
        long[][] columns = result.setNrOfRows(size);

        columns[0] = new long[size];
        for (int i = 0; i < size; ++i) {
            long time = getValue(READ_TIME_COLUMN, i);
            // The product is computed in double, so large byte counts do not overflow long. For
            // example, 2048 bytes with a read time of 500000000 gives 2048 * 1e9 / 500000000 =
            // 4096, and the cast drops any fraction. A zero time gives 0.
            columns[0][i] = (time == 0) ? 0 : (long) (getValue(READ_BYTES_COLUMN, i) * 1e9 / time);
        }
        result.convertColumnIfPossible(0);

        return new LongValueColumnImpl(result, 0);
    }

    @Override
    public LongValueColumn getTimePerReadOperationColumn() {
        LongColumnBase result = new LongColumnBase(1);
        int size = size();
        long[][] columns = result.setNrOfRows(size);

        columns[0] = new long[size];
        for (int i = 0; i < size; ++i) {
            long numberOfReadOperations = getValue(READ_OPERATIONS_COLUMN, i);
            // Average read time per operation, truncated. A read time of 10 over 4 operations
            // gives 2, and zero operations gives 0.
            columns[0][i] = (numberOfReadOperations == 0) ? 0 : getValue(READ_TIME_COLUMN, i) / numberOfReadOperations;
        }
        result.convertColumnIfPossible(0);

        return new LongValueColumnImpl(result, 0);
    }

    @Override
    public LongValueColumn getTimePerWriteOperationColumn() {
        LongColumnBase result = new LongColumnBase(1);
        int size = size();
        long[][] columns = result.setNrOfRows(size);

        columns[0] = new long[size];
        for (int i = 0; i < size; ++i) {
            long numberOfWriteOperations = getValue(WRITE_OPERATIONS_COLUMN, i);
            // Same rule for writes: a write time of 9 over 2 operations gives 4, and zero
            // operations gives 0.
            columns[0][i] = (numberOfWriteOperations == 0) ? 0 : getValue(WRITE_TIME_COLUMN, i) / numberOfWriteOperations;
        }
        result.convertColumnIfPossible(0);

        return new LongValueColumnImpl(result, 0);
    }

    @Override
    public LongValueColumn getWriteThroughputColumn() {
        LongColumnBase result = new LongColumnBase(1);
        int size = size();
        long[][] columns = result.setNrOfRows(size);

        columns[0] = new long[size];
        for (int i = 0; i < size; ++i) {
            long time = getValue(WRITE_TIME_COLUMN, i);
            // Same double scaling as the read throughput, applied to the written bytes and the
            // write time. A zero write time gives 0.
            columns[0][i] = (time == 0) ? 0 : (long) (getValue(WRITTEN_BYTES_COLUMN, i) * 1e9 / time);
        }
        result.convertColumnIfPossible(0);

        return new LongValueColumnImpl(result, 0);
    }

    @Override
    public LongValueColumn getWrittenBytesPerOperationColumn() {
        LongColumnBase result = new LongColumnBase(1);
        int size = size();
        long[][] columns = result.setNrOfRows(size);

        columns[0] = new long[size];
        for (int i = 0; i < size; ++i) {
            long numberOfWriteOperations = getValue(WRITE_OPERATIONS_COLUMN, i);
            // Truncating division again: 500 bytes over 6 write operations gives 83, and rows with
            // no write operations get 0.
            columns[0][i] = (numberOfWriteOperations == 0) ? 0 : getValue(WRITTEN_BYTES_COLUMN, i) / numberOfWriteOperations;
        }
        result.convertColumnIfPossible(0);

        return new LongValueColumnImpl(result, 0);
    }
}
