/*
 * Stores network detail rows column-wise: the descriptor, the open and close timestamps and the
 * opening and closing thread ids go into five long columns of the LongColumnBase part. The opening
 * and closing thread names go into two UTF8StringColumns. fromList spreads each NetworkDetails
 * object over these seven columns by row index, and get gathers the same index back into a new
 * object. read and write process a version number, the long columns, the opening names and then
 * the closing names, so both methods must keep that order.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.net.NetworkDetails;
import com.sap.jvm.profiling.snapshot.net.NetworkDetailsColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumnImpl;

import java.io.IOException;
import java.util.List;

public class NetworkDetailsColumnImpl extends LongColumnBase implements SerializableColumn<NetworkDetails>, NetworkDetailsColumn {

    private static final int VERSION = 1;

    /**
     * These are indices into the long-column array from setNrOfRows, and they do not follow the
     * field order below; for example, the opening thread id is at 2 and the close timestamp is at
     * 3.
     */
    private static final int FD_COLUMN = 0;
    private static final int OPEN_TIMESTAMP_COLUMN = 1;
    private static final int OPENING_THREAD_ID_COLUMN = 2;
    private static final int CLOSE_TIMESTAMP_COLUMN = 3;
    private static final int CLOSING_THREAD_ID_COLUMN = 4;
    private static final int NR_OF_COLUMNS = 5;
    
    /**
     * Each of these views is created with this base and one of the indices above, and the matching
     * getter returns it.
     */
    private final LongValueColumnImpl fdColumn;
    private final LongValueColumnImpl openTimestampColumn;
    private final LongValueColumnImpl closeTimestampColumn;
    private final LongValueColumnImpl openingThreadIdColumn;
    private final UTF8StringColumn openingThreadNameColumn;
    private final LongValueColumnImpl closingThreadIdColumn;
    private final UTF8StringColumn closingThreadNameColumn;
    
    public NetworkDetailsColumnImpl() {
        super(NR_OF_COLUMNS);
        
        fdColumn = new LongValueColumnImpl(this, FD_COLUMN);
        openTimestampColumn = new LongValueColumnImpl(this, OPEN_TIMESTAMP_COLUMN);
        closeTimestampColumn = new LongValueColumnImpl(this, CLOSE_TIMESTAMP_COLUMN);
        openingThreadIdColumn = new LongValueColumnImpl(this, OPENING_THREAD_ID_COLUMN);
        openingThreadNameColumn = new UTF8StringColumn();
        closingThreadIdColumn = new LongValueColumnImpl(this, CLOSING_THREAD_ID_COLUMN);
        closingThreadNameColumn = new UTF8StringColumn();
    }

    @Override
    public void fromList(final List<NetworkDetails> list) {
        final int nrOfRows = list.size();
        final long[][] columns = setNrOfRows(nrOfRows);
        
        // Each long column gets a new array of nrOfRows entries and is filled before
        // convertColumnIfPossible is called for that index. A list of 3 rows therefore leads to
        // five arrays of length 3.
        columns[FD_COLUMN] = new long[nrOfRows];
        for (int rowIndex = 0; rowIndex < nrOfRows; ++rowIndex) {
            columns[FD_COLUMN][rowIndex] = list.get(rowIndex).getFd();
        }
        this.convertColumnIfPossible(FD_COLUMN);
        
        columns[OPEN_TIMESTAMP_COLUMN] = new long[nrOfRows];
        for (int rowIndex = 0; rowIndex < nrOfRows; ++rowIndex) {
            columns[OPEN_TIMESTAMP_COLUMN][rowIndex] = list.get(rowIndex).getOpenTimestamp();
        }
        this.convertColumnIfPossible(OPEN_TIMESTAMP_COLUMN);
        
        columns[OPENING_THREAD_ID_COLUMN] = new long[nrOfRows];
        for (int rowIndex = 0; rowIndex < nrOfRows; ++rowIndex) {
            columns[OPENING_THREAD_ID_COLUMN][rowIndex] = list.get(rowIndex).getOpeningThreadId();
        }
        this.convertColumnIfPossible(OPENING_THREAD_ID_COLUMN);
        
        columns[CLOSE_TIMESTAMP_COLUMN] = new long[nrOfRows];
        for (int rowIndex = 0; rowIndex < nrOfRows; ++rowIndex) {
            columns[CLOSE_TIMESTAMP_COLUMN][rowIndex] = list.get(rowIndex).getCloseTimestamp();
        }
        this.convertColumnIfPossible(CLOSE_TIMESTAMP_COLUMN);
        
        columns[CLOSING_THREAD_ID_COLUMN] = new long[nrOfRows];
        for (int rowIndex = 0; rowIndex < nrOfRows; ++rowIndex) {
            columns[CLOSING_THREAD_ID_COLUMN][rowIndex] = list.get(rowIndex).getClosingThreadId();
        }
        this.convertColumnIfPossible(CLOSING_THREAD_ID_COLUMN);
        
        // Both name arrays are sized to nrOfRows, so the string columns line up row by row with
        // the long columns.
        UTF8String[] openingNames = new UTF8String[nrOfRows];
        UTF8String[] closingNames = new UTF8String[nrOfRows];
        for (int rowIndex = 0; rowIndex < nrOfRows; ++rowIndex) {
            openingNames[rowIndex] = list.get(rowIndex).getOpeningThreadName();
            closingNames[rowIndex] = list.get(rowIndex).getClosingThreadName();
        }
        
        openingThreadNameColumn.setList(openingNames);
        closingThreadNameColumn.setList(closingNames);
    }

    @Override
    public NetworkDetails get(int index) {
        // The arguments follow the NetworkDetails constructor order, which mixes long values with
        // names and differs from the column index order. Each value is therefore picked by its
        // named index rather than by position.
        return new NetworkDetails(this.getValue(FD_COLUMN, index),
                this.getValue(OPEN_TIMESTAMP_COLUMN, index),
                this.getValue(OPENING_THREAD_ID_COLUMN, index),
                openingThreadNameColumn.get(index),
                this.getValue(CLOSE_TIMESTAMP_COLUMN, index),
                this.getValue(CLOSING_THREAD_ID_COLUMN, index),
                closingThreadNameColumn.get(index));
    }

    @Override
    public void read(ResourceReader resourceReader, ProgressReporter progressReporter) throws IOException {
        resourceReader.readVersion(VERSION);
        this.readColumns(resourceReader, progressReporter);
        openingThreadNameColumn.read(resourceReader, progressReporter);
        closingThreadNameColumn.read(resourceReader, progressReporter);
    }
    
    @Override
    public void write(ResourceWriter resourceWriter, ProgressReporter progressReporter) throws IOException {
        resourceWriter.writeVersion(VERSION);
        this.writeColumns(resourceWriter, progressReporter);
        openingThreadNameColumn.write(resourceWriter, progressReporter);
        closingThreadNameColumn.write(resourceWriter, progressReporter);
    }

    @Override
    public long getWork(int nrOfRows) {
        // The closing name column is counted as costing the same as the opening one for the same
        // row count, so the total is the long-column work plus twice that amount.
        return super.getWork(nrOfRows) + 2*openingThreadNameColumn.getWork(nrOfRows);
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
        return fdColumn;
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
