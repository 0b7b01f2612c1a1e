/*
 * Stores a table of network operation statistics as eight parallel long columns held by
 * LongColumnBase, one row per NetworkOperations. fromList splits each record across the columns,
 * get rebuilds a record from one row, and read and write stream a version number followed by the
 * base class's column data. The plain getters hand out per-column views, while the derived getters
 * compute a fresh one-column table of ratios from two stored columns on each call.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.net.NetworkOperations;
import com.sap.jvm.profiling.snapshot.net.NetworkOperationsColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongColumnBase;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumnImpl;

import java.io.IOException;
import java.util.List;

/**
 * Implements NetworkOperationsColumn.
 * @see NetworkOperations
 * @see NetworkOperationsColumn
 */
public class NetworkOperationsColumnImpl extends LongColumnBase implements SerializableColumn<NetworkOperations>, NetworkOperationsColumn {

    /**
     * Value stored in a derived column for a row whose divisor is zero; since it is 0, a 0 in a
     * derived column means either a zero divisor or a quotient that truncated to 0.
     */
    private static final long INVALID = 0L;

    /**
     * Written by write and passed to readVersion by read, so both sides of the stream use the same
     * constant.
     */
    private static final int VERSION = 1;

    /**
     * Indexes into the long[][] returned by setNrOfRows and into getValue; NR_OF_COLUMNS, passed
     * to the base constructor, must stay one greater than the highest index.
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
     * Each view is constructed with this object and one column index, and the matching getter
     * returns it unchanged.
     */
    private final LongValueColumnImpl openCountsColumn = new LongValueColumnImpl(this, OPEN_COUNTS_COLUMN);
    private final LongValueColumnImpl closeCountsColumn = new LongValueColumnImpl(this, CLOSE_COUNTS_COLUMN);
    private final LongValueColumnImpl readOperationsColumn = new LongValueColumnImpl(this, READ_OPERATIONS_COLUMN);
    private final LongValueColumnImpl writeOperationsColumn = new LongValueColumnImpl(this, WRITE_OPERATIONS_COLUMN);
    private final LongValueColumnImpl readTimeColumn = new LongValueColumnImpl(this, READ_TIME_COLUMN);
    private final LongValueColumnImpl writeTimeColumn = new LongValueColumnImpl(this, WRITE_TIME_COLUMN);
    private final LongValueColumnImpl readBytesColumn = new LongValueColumnImpl(this, READ_BYTES_COLUMN);
    private final LongValueColumnImpl writtenBytesColumn = new LongValueColumnImpl(this, WRITTEN_BYTES_COLUMN);
    /** Creates a new instance containing zero rows. */
    public NetworkOperationsColumnImpl() {
        // Only the column count is fixed here; the rows come later from fromList or read.
        super(NR_OF_COLUMNS);
    }

    /**
     * {@inheritDoc}
     * @see SerializableColumn#fromList
     */
    public void fromList(List<NetworkOperations> list) {
        // A null list throws NullPointerException here, and a null element throws in the loops
        // below; an empty list gives zero-length arrays in every column.
        int nrOfRows = list.size();
        // The returned array belongs to the base class; each slot is replaced with a fresh array
        // of nrOfRows values, which is passed to convertColumnIfPossible before the next column is
        // built.
        long[][] values = setNrOfRows(nrOfRows);

        values[OPEN_COUNTS_COLUMN] = new long[nrOfRows];
        for(int i=0; i<nrOfRows; ++i) {
            values[OPEN_COUNTS_COLUMN][i] = list.get(i).getOpenCount();
        }
        convertColumnIfPossible(OPEN_COUNTS_COLUMN);

        values[CLOSE_COUNTS_COLUMN] = new long[nrOfRows];
        for(int i=0; i<nrOfRows; ++i) {
            values[CLOSE_COUNTS_COLUMN][i] = list.get(i).getCloseCount();
        }
        convertColumnIfPossible(CLOSE_COUNTS_COLUMN);

        values[READ_OPERATIONS_COLUMN] = new long[nrOfRows];
        for(int i=0; i<nrOfRows; ++i) {
            values[READ_OPERATIONS_COLUMN][i] = list.get(i).getReadOperations();
        }
        convertColumnIfPossible(READ_OPERATIONS_COLUMN);

        values[WRITE_OPERATIONS_COLUMN] = new long[nrOfRows];
        for(int i=0; i<nrOfRows; ++i) {
            values[WRITE_OPERATIONS_COLUMN][i] = list.get(i).getWriteOperations();
        }
        convertColumnIfPossible(WRITE_OPERATIONS_COLUMN);

        values[READ_TIME_COLUMN] = new long[nrOfRows];
        for(int i=0; i<nrOfRows; ++i) {
            values[READ_TIME_COLUMN][i] = list.get(i).getReadTime();
        }
        convertColumnIfPossible(READ_TIME_COLUMN);

        values[WRITE_TIME_COLUMN] = new long[nrOfRows];
        for(int i=0; i<nrOfRows; ++i) {
            values[WRITE_TIME_COLUMN][i] = list.get(i).getWriteTime();
        }
        convertColumnIfPossible(WRITE_TIME_COLUMN);

        values[READ_BYTES_COLUMN] = new long[nrOfRows];
        for(int i=0; i<nrOfRows; ++i) {
            values[READ_BYTES_COLUMN][i] = list.get(i).getReadBytes();
        }
        convertColumnIfPossible(READ_BYTES_COLUMN);

        values[WRITTEN_BYTES_COLUMN] = new long[nrOfRows];
        for(int i=0; i<nrOfRows; ++i) {
            values[WRITTEN_BYTES_COLUMN][i] = list.get(i).getWrittenBytes();
        }
        convertColumnIfPossible(WRITTEN_BYTES_COLUMN);
    }

    /**
     * {@inheritDoc}
     * @see SerializableColumn#get
     */
    public NetworkOperations get(int index) {
        // The arguments follow the NetworkOperations constructor order, not the column index
        // order: bytes come before times and operation counts come last, so reordering here or in
        // the constants silently swaps fields.
        return new NetworkOperations(
            getValue(OPEN_COUNTS_COLUMN, index), //openCount
            getValue(CLOSE_COUNTS_COLUMN, index), //closeCount
            getValue(READ_BYTES_COLUMN, index), //readBytes
            getValue(WRITTEN_BYTES_COLUMN, index), //writtenBytes
            getValue(READ_TIME_COLUMN, index), //readTime
            getValue(WRITE_TIME_COLUMN, index), //writeTime
            getValue(READ_OPERATIONS_COLUMN, index), //readOperations
            getValue(WRITE_OPERATIONS_COLUMN, index) //writeOperations
        );
    }

    /**
     * {@inheritDoc}
     * @see SerializableColumn#read
     */
    public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
        // Must mirror write: version first, then the base class's columns.
        reader.readVersion(VERSION);
        readColumns(reader, reporter);
    }

    /**
     * {@inheritDoc}
     * @see SerializableColumn#write
     */
    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
        writer.writeVersion(VERSION);
        writeColumns(writer, reporter);
    }

    /**
     * {@inheritDoc}
     * @see NetworkOperationsColumn#getCloseCountColumn
     */
    public LongValueColumn getCloseCountColumn() {
        return closeCountsColumn;
    }

    /**
     * {@inheritDoc}
     * @see NetworkOperationsColumn#getOpenCountColumn
     */
    public LongValueColumn getOpenCountColumn() {
        return openCountsColumn;
    }

    /**
     * {@inheritDoc}
     * @see NetworkOperationsColumn#getReadBytesColumn
     */
    public LongValueColumn getReadBytesColumn() {
        return readBytesColumn;
    }

    /**
     * {@inheritDoc}
     * @see NetworkOperationsColumn#getReadOperationsColumn
     */
    public LongValueColumn getReadOperationsColumn() {
        return readOperationsColumn;
    }

    /**
     * {@inheritDoc}
     * @see NetworkOperationsColumn#getReadTimeColumn
     */
    public LongValueColumn getReadTimeColumn() {
        return readTimeColumn;
    }

    /**
     * {@inheritDoc}
     * @see NetworkOperationsColumn#getWriteOperationsColumn
     */
    public LongValueColumn getWriteOperationsColumn() {
        return writeOperationsColumn;
    }

    /**
     * {@inheritDoc}
     * @see NetworkOperationsColumn#getWriteTimeColumn
     */
    public LongValueColumn getWriteTimeColumn() {
        return writeTimeColumn;
    }

    /**
     * {@inheritDoc}
     * @see NetworkOperationsColumn#getWrittenBytesColumn
     */
    public LongValueColumn getWrittenBytesColumn() {
        return writtenBytesColumn;
    }

    /**
     * {@inheritDoc}
     * @see NetworkOperationsColumn#getReadBytesPerOperationColumn
     */
    public LongValueColumn getReadBytesPerOperationColumn() {
        // Each call builds a new one-column table with the current row count and copies computed
        // values into it, so the result is a snapshot and does not follow later changes to this
        // object.
        LongColumnBase tmp = new LongColumnBase(1);
        int nrOfRows = size();
        long[][] values = tmp.setNrOfRows(nrOfRows);

        values[0] = new long[nrOfRows];
        for(int i=0; i<nrOfRows; ++i) {
            long tmpValue = getValue(READ_OPERATIONS_COLUMN, i);
            // Integer division truncates: 4096 read bytes over 8 operations gives 512, and 10
            // bytes over 3 operations gives 3.
            values[0][i] = tmpValue == 0L ? INVALID : getValue(READ_BYTES_COLUMN, i) / tmpValue;
        }
        tmp.convertColumnIfPossible(0);

        return new LongValueColumnImpl(tmp, 0);
    }

    /**
     * {@inheritDoc}
     * @see NetworkOperationsColumn#getReadTroughputColumn
     */
    public LongValueColumn getReadTroughputColumn() {
        LongColumnBase tmp = new LongColumnBase(1);
        int nrOfRows = size();
        long[][] values = tmp.setNrOfRows(nrOfRows);

        values[0] = new long[nrOfRows];
        for(int i=0; i<nrOfRows; ++i) {
            long tmpValue = getValue(READ_TIME_COLUMN, i);
            // The product is formed in double because bytes times 1,000,000,000 would overflow a
            // long once bytes exceed about 9.2 billion; for example 500 bytes with a read time of
            // 250,000,000 gives 500 * 1e9 / 2.5e8 = 2000, and the cast back to long drops any
            // fraction.
            values[0][i] = tmpValue == 0L ? INVALID : (long)((((double)getValue(READ_BYTES_COLUMN, i)) * 1000000000.0) / tmpValue);
        }
        tmp.convertColumnIfPossible(0);

        return new LongValueColumnImpl(tmp, 0);
    }

    /**
     * {@inheritDoc}
     * @see NetworkOperationsColumn#getTimePerReadOperationColumn
     */
    public LongValueColumn getTimePerReadOperationColumn() {
        LongColumnBase tmp = new LongColumnBase(1);
        int nrOfRows = size();
        long[][] values = tmp.setNrOfRows(nrOfRows);

        values[0] = new long[nrOfRows];
        for(int i=0; i<nrOfRows; ++i) {
            long tmpValue = getValue(READ_OPERATIONS_COLUMN, i);
            // Same truncating division as the per-operation byte counts, with read time as the
            // numerator: a read time of 1,000 over 3 operations gives 333.
            values[0][i] = tmpValue == 0L ? INVALID : getValue(READ_TIME_COLUMN, i) / tmpValue;
        }
        tmp.convertColumnIfPossible(0);

        return new LongValueColumnImpl(tmp, 0);
    }

    /**
     * {@inheritDoc}
     * @see NetworkOperationsColumn#getTimePerWriteOperationColumn
     */
    public LongValueColumn getTimePerWriteOperationColumn() {
        LongColumnBase tmp = new LongColumnBase(1);
        int nrOfRows = size();
        long[][] values = tmp.setNrOfRows(nrOfRows);

        values[0] = new long[nrOfRows];
        for(int i=0; i<nrOfRows; ++i) {
            long tmpValue = getValue(WRITE_OPERATIONS_COLUMN, i);
            // Write counterpart of the per-read-operation time, dividing write time by write
            // operations.
            values[0][i] = tmpValue == 0L ? INVALID : getValue(WRITE_TIME_COLUMN, i) / tmpValue;
        }
        tmp.convertColumnIfPossible(0);

        return new LongValueColumnImpl(tmp, 0);
    }

    /**
     * {@inheritDoc}
     * @see NetworkOperationsColumn#getWriteThroughputColumn
     */
    public LongValueColumn getWriteThroughputColumn() {
        LongColumnBase tmp = new LongColumnBase(1);
        int nrOfRows = size();
        long[][] values = tmp.setNrOfRows(nrOfRows);

        values[0] = new long[nrOfRows];
        for(int i=0; i<nrOfRows; ++i) {
            long tmpValue = getValue(WRITE_TIME_COLUMN, i);
            // Write counterpart of the read throughput; the double arithmetic and the truncating
            // cast behave the same way, with written bytes over write time.
            values[0][i] = tmpValue == 0L ? INVALID : (long)((((double)getValue(WRITTEN_BYTES_COLUMN, i)) * 1000000000.0) / tmpValue);
        }
        tmp.convertColumnIfPossible(0);

        return new LongValueColumnImpl(tmp, 0);
    }

    /**
     * {@inheritDoc}
     * @see NetworkOperationsColumn#getWrittenBytesPerOperationColumn
     */
    public LongValueColumn getWrittenBytesPerOperationColumn() {
        LongColumnBase tmp = new LongColumnBase(1);
        int nrOfRows = size();
        long[][] values = tmp.setNrOfRows(nrOfRows);

        values[0] = new long[nrOfRows];
        for(int i=0; i<nrOfRows; ++i) {
            long tmpValue = getValue(WRITE_OPERATIONS_COLUMN, i);
            // Written bytes divided by write operations, truncating; rows with no write operations
            // get INVALID.
            values[0][i] = tmpValue == 0L ? INVALID : getValue(WRITTEN_BYTES_COLUMN, i) / tmpValue;
        }
        tmp.convertColumnIfPossible(0);

        return new LongValueColumnImpl(tmp, 0);
    }
}
