/*
 * Stores a list of aggregated I/O counters column by column, in eight long columns managed by
 * LongColumnBase. These hold open and close counts, read and write operation counts, times and
 * byte totals. fromList copies each record field into its column, and get rebuilds a record from
 * one row. write and read stream a version number followed by the base class's columns, so the two
 * must stay in step. Typed getters return views bound to this object and a column index. The
 * per-operation and throughput getters compute a new one-column table from the current values on
 * each call.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.io.IOOperations;
import com.sap.jvm.profiling.snapshot.io.IOOperationsColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;

import java.io.IOException;
import java.util.List;

public class IOOperationsColumnImpl extends LongColumnBase implements SerializableColumn<IOOperations>, IOOperationsColumn {

    private static final long INVALID = 0;

    /**
     * Checked by read before any column data is loaded. The index constants below are the slots
     * used by fromList, get and the derived getters.
     */
    private static final int VERSION = 1;
    private static final int OPEN_COUNTS_COLUMN = 0;
    private static final int CLOSE_COUNTS_COLUMN = 1;
    private static final int READ_OPERATIONS_COLUMN = 2;
    private static final int WRITE_OPERATIONS_COLUMN = 3;
    private static final int READ_TIME_COLUMN = 4;
    private static final int WRITE_TIME_COLUMN = 5;
    private static final int READ_BYTES_COLUMN = 6;
    private static final int WRITTEN_BYTES_COLUMN = 7;
    /**
     * Passed to the base class constructor, so it must stay one more than the highest index above.
     */
    private static final int NR_OF_COLUMNS = 8;

    /**
     * Views on this table, one per column index, assigned once in the constructor and returned as
     * they are by the getters.
     */
    private final LongValueColumnImpl openCountsColumn;
    private final LongValueColumnImpl closeCountsColumn;
    private final LongValueColumnImpl readOperationsColumn;
    private final LongValueColumnImpl writeOperationsColumn;
    private final LongValueColumnImpl readTimeColumn;
    private final LongValueColumnImpl writeTimeColumn;
    private final LongValueColumnImpl readBytesColumn;
    private final LongValueColumnImpl writtenBytesColumn;

    @Override
    public void fromList(List<IOOperations> list) {
        int size = list.size();
        // Each block below fills one slot of the array returned by setNrOfRows, then hands that
        // slot to the base class's conversion step. An empty list gives columns of length zero.
        long[][] columns = setNrOfRows(size);

        columns[OPEN_COUNTS_COLUMN] = new long[size];
        for (int i = 0; i < size; ++i) {
            columns[OPEN_COUNTS_COLUMN][i] = list.get(i).getOpenCount();
        }
        convertColumnIfPossible(OPEN_COUNTS_COLUMN);

        columns[CLOSE_COUNTS_COLUMN] = new long[size];
        for (int i = 0; i < size; ++i) {
            columns[CLOSE_COUNTS_COLUMN][i] = list.get(i).getCloseCount();
        }
        convertColumnIfPossible(CLOSE_COUNTS_COLUMN);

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
    }

    @Override
    public IOOperations get(int index) {
        // The IOOperations constructor expects the counts, then the byte totals, then the times,
        // then the operation counts, which differs from the index order. Keep the argument order
        // tied to the constructor.
        return new IOOperations(getValue(OPEN_COUNTS_COLUMN, index),
                getValue(CLOSE_COUNTS_COLUMN, index), getValue(READ_BYTES_COLUMN, index),
                getValue(WRITTEN_BYTES_COLUMN, index), getValue(READ_TIME_COLUMN, index),
                getValue(WRITE_TIME_COLUMN, index), getValue(READ_OPERATIONS_COLUMN, index),
                getValue(WRITE_OPERATIONS_COLUMN, index));
    }

    @Override
    public void read(ResourceReader reader, ProgressReporter progressReporter) throws IOException {
        // The version is read before the columns, in the same order as write.
        reader.readVersion(VERSION);
        readColumns(reader, progressReporter);
    }

    public IOOperationsColumnImpl() {
        super(NR_OF_COLUMNS);
        // Each view refers to this table and one index, so it reads whatever values fromList or
        // read last stored.
        openCountsColumn = new LongValueColumnImpl(this, OPEN_COUNTS_COLUMN);
        closeCountsColumn = new LongValueColumnImpl(this, CLOSE_COUNTS_COLUMN);
        readOperationsColumn = new LongValueColumnImpl(this, READ_OPERATIONS_COLUMN);
        writeOperationsColumn = new LongValueColumnImpl(this, WRITE_OPERATIONS_COLUMN);
        readTimeColumn = new LongValueColumnImpl(this, READ_TIME_COLUMN);
        writeTimeColumn = new LongValueColumnImpl(this, WRITE_TIME_COLUMN);
        readBytesColumn = new LongValueColumnImpl(this, READ_BYTES_COLUMN);
        writtenBytesColumn = new LongValueColumnImpl(this, WRITTEN_BYTES_COLUMN);
    }

    @Override
    public void write(ResourceWriter writer, ProgressReporter progressReporter) throws IOException {
        // Only the version and the base class's columns are written; this class adds no further
        // data.
        writer.writeVersion(VERSION);
        writeColumns(writer, progressReporter);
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
        // Fills a new one-column table from the current rows. Integer division truncates, so 700
        // bytes over 3 operations gives 233. Rows with zero read operations get 0 instead of
        // throwing ArithmeticException.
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
            // Multiplying by 1e9 promotes the product to double, so large byte totals cannot
            // overflow long before the division. For example, 1000 bytes with a read time of
            // 250000000 gives 4000, and the cast truncates any fraction. A zero time yields 0.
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
            // Average read time per operation, truncated toward zero. A time of 7 over 2
            // operations gives 3, and zero operations gives 0.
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
            // Average write time per operation, with the same truncation and the same 0 for rows
            // without write operations.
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
            // Written bytes scaled by 1e9 and divided by the write time in double arithmetic. Rows
            // with a zero write time get 0.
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
            // Bytes per write operation by integer division. 10 bytes over 4 operations gives 2,
            // and zero operations gives 0.
            columns[0][i] = (numberOfWriteOperations == 0) ? 0 : getValue(WRITTEN_BYTES_COLUMN, i) / numberOfWriteOperations;
        }
        result.convertColumnIfPossible(0);

        return new LongValueColumnImpl(result, 0);
    }
}
