/*
 * Stores network details column by column: file descriptor, open and close timestamps and opening
 * and closing thread ids go into five long columns in the inherited base, and the two thread names
 * go into separate UTF8StringColumn instances. fromList fills each long column row by row and then
 * the name arrays, so row i of every column describes list element i, and get rebuilds one entry
 * from a row index. write emits a version, the long columns, the opening names and then the
 * closing names, and read expects exactly that order.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.net.NetworkDetails;
import com.sap.jvm.profiling.snapshot.net.NetworkDetailsColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongColumnBase;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumnImpl;

import java.io.IOException;
import java.util.List;

public class NetworkDetailsColumnImpl extends LongColumnBase
                                      implements SerializableColumn<NetworkDetails>, NetworkDetailsColumn {

    private static final int VERSION = 1;

    /**
     * Column indexes into the inherited long arrays; they need not follow the field declaration
     * order below, but NR_OF_COLUMNS must be one more than the highest.
     */
    private static final int FD_COLUMN                  = 0;
    private static final int OPEN_TIMESTAMP_COLUMN      = 1;
    private static final int OPENING_THREAD_ID_COLUMN   = 2;
    private static final int CLOSE_TIMESTAMP_COLUMN     = 3;
    private static final int CLOSING_THREAD_ID_COLUMN   = 4;
    private static final int NR_OF_COLUMNS = 5;

    /**
     * Each is built with this object and one index above and is what the matching getter returns;
     * the thread names are not long values and live in their own columns.
     */
    private final LongValueColumnImpl fdColumn                  = new LongValueColumnImpl(this, FD_COLUMN);
    private final LongValueColumnImpl openTimestampColumn       = new LongValueColumnImpl(this, OPEN_TIMESTAMP_COLUMN);
    private final LongValueColumnImpl closeTimestampColumn      = new LongValueColumnImpl(this, CLOSE_TIMESTAMP_COLUMN);
    private final LongValueColumnImpl openingThreadIdColumn     = new LongValueColumnImpl(this, OPENING_THREAD_ID_COLUMN);
    private final UTF8StringColumn    openingThreadNameColumn   = new UTF8StringColumn();
    private final LongValueColumnImpl closingThreadIdColumn     = new LongValueColumnImpl(this, CLOSING_THREAD_ID_COLUMN);
    private final UTF8StringColumn    closingThreadNameColumn   = new UTF8StringColumn();

    public NetworkDetailsColumnImpl() {
        super(NR_OF_COLUMNS);
    }

    @Override
    public void fromList(final List<NetworkDetails> list) {
        final int nrOfRows = list.size();
        // The base hands back its per-column arrays sized for nrOfRows; each column is allocated
        // and filled, and convertColumnIfPossible is called on that index before the next column
        // starts.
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

        // Both name arrays are filled in one pass and handed over with setList rather than
        // fromList.
        UTF8String[] openingnames = new UTF8String[nrOfRows];
        UTF8String[] closingnames = new UTF8String[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            openingnames[i] = list.get(i).getOpeningThreadName();
            closingnames[i] = list.get(i).getClosingThreadName();
        }
        openingThreadNameColumn.setList(openingnames);
        closingThreadNameColumn.setList(closingnames);
    }

    @Override
    public NetworkDetails get(final int index) {
        // Argument order is fd, open timestamp, opening thread id and name, close timestamp,
        // closing thread id and name, which differs from the column index order.
        return new NetworkDetails(getValue(FD_COLUMN,               index),
                                  getValue(OPEN_TIMESTAMP_COLUMN,   index),
                                  getValue(OPENING_THREAD_ID_COLUMN,index),
                                  openingThreadNameColumn.get(index),
                                  getValue(CLOSE_TIMESTAMP_COLUMN,  index),
                                  getValue(CLOSING_THREAD_ID_COLUMN,index),
                                  closingThreadNameColumn.get(index));
    }

    @Override
    public void read(final ResourceReader reader, final ProgressReporter reporter) throws IOException {
        reader.readVersion(VERSION);
        // The long columns come first, then opening names, then closing names, matching write.
        this.readColumns(reader, reporter);
        this.openingThreadNameColumn.read(reader, reporter);
        this.closingThreadNameColumn.read(reader, reporter);
    }

    @Override
    public void write(final ResourceWriter writer, final ProgressReporter reporter) throws IOException {
        writer.writeVersion(VERSION);
        this.writeColumns(writer,reporter);
        this.openingThreadNameColumn.write(writer, reporter);
        this.closingThreadNameColumn.write(writer, reporter);
    }

    @Override
    public long getWork(int size) {
        // The two name columns are counted as twice the opening column's work for the same size,
        // added to the base's count for the long columns.
        return super.getWork(size) + 2*openingThreadNameColumn.getWork(size);
    }

    @Override
    public LongValueColumn getCloseTimestampColumn() {
        return this.closeTimestampColumn;
    }

    @Override
    public LongValueColumn getClosingThreadIdColumn() {
        return this.closingThreadIdColumn;
    }

    @Override
    public UTF8StringColumn getClosingThreadNameColumn() {
        return this.closingThreadNameColumn;
    }

    @Override
    public LongValueColumn getFdColumn() {
        return this.fdColumn;
    }

    @Override
    public LongValueColumn getOpenTimestampColumn() {
        return this.openTimestampColumn;
    }

    @Override
    public LongValueColumn getOpeningThreadIdColumn() {
        return this.openingThreadIdColumn;
    }

    @Override
    public UTF8StringColumn getOpeningThreadNameColumn() {
        return this.openingThreadNameColumn;
    }

}
