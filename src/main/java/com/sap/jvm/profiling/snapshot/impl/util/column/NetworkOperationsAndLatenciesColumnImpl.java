/*
 * Stores a list of network operation and latency records column by column, as twenty long columns
 * held in the LongColumnBase this class extends. fromList splits each record across those columns,
 * get rebuilds a record from one row, and read and write move the columns through a resource
 * stream behind a version number. The getters for stored counters hand out fixed
 * LongValueColumnImpl views bound to this base by column index. The per-operation, throughput and
 * average getters instead compute a new one-column LongColumnBase from the stored columns on every
 * call, writing INVALID wherever the divisor is zero.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.net.NetworkOperationsAndLatencies;
import com.sap.jvm.profiling.snapshot.net.NetworkOperationsAndLatenciesColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumnImpl;

import java.io.IOException;
import java.util.List;

/**
 * All twenty columns share one row count, and a row index identifies the same record in every
 * column.
 */
public class NetworkOperationsAndLatenciesColumnImpl extends LongColumnBase implements SerializableColumn<NetworkOperationsAndLatencies>, NetworkOperationsAndLatenciesColumn { 
    /**
     * Value written into a derived column when its divisor (operation count, time or latency
     * count) is zero. Because it is 0, such a row can't be told apart from a real quotient of 0,
     * such as 5 bytes over 10 operations.
     */
    private static final long INVALID = 0L;
    
    /**
     * Written ahead of the columns by write and expected by read, so the two must use the same
     * value; the stored layout depends on the column indices below.
     */
    private static final int VERSION = 1;
    
    /**
     * Indices into the base's column array. They run from 0 through 19 without gaps, and
     * NR_OF_COLUMNS is one past the last. A new column needs a fresh index, a larger
     * NR_OF_COLUMNS, a field, a fill block in fromList and an argument in get.
     */
    private static final int OPEN_COUNTS_COLUMN = 0;
    private static final int CLOSE_COUNTS_COLUMN = 1;    
    private static final int READ_OPERATIONS_COLUMN = 2;
    private static final int WRITE_OPERATIONS_COLUMN = 3;    
    private static final int READ_TIME_COLUMN = 4;
    private static final int WRITE_TIME_COLUMN = 5;    
    private static final int READ_BYTES_COLUMN = 6;
    private static final int WRITTEN_BYTES_COLUMN = 7;    
    private static final int MIN_READ_WRITE_LATENCY_COLUMN = 8;
    private static final int MAX_READ_WRITE_LATENCY_COLUMN = 9;    
    private static final int READ_WRITE_LATENCY_SUM_COLUMN = 10;
    private static final int READ_WRITE_LATENCY_COUNT_COLUMN = 11;    
    private static final int MIN_WRITE_READ_LATENCY_COLUMN = 12;
    private static final int MAX_WRITE_READ_LATENCY_COLUMN = 13;    
    private static final int WRITE_READ_LATENCY_SUM_COLUMN = 14;
    private static final int WRITE_READ_LATENCY_COUNT_COLUMN = 15;    
    private static final int MIN_DEFAULT_LATENCY_COLUMN = 16;
    private static final int MAX_DEFAULT_LATENCY_COLUMN = 17;    
    private static final int DEFAULT_LATENCY_SUM_COLUMN = 18;
    private static final int DEFAULT_LATENCY_COUNT_COLUMN = 19;
    private static final int NR_OF_COLUMNS = 20;
    
    /**
     * Views bound to this base by index. They are created in field initializers, which Java runs
     * after super(NR_OF_COLUMNS) returns, so the base already has its twenty columns when they are
     * built. The getters below return these same objects on every call.
     */
    private final LongValueColumnImpl openCountsColumn = new LongValueColumnImpl(this, OPEN_COUNTS_COLUMN);
    private final LongValueColumnImpl closeCountsColumn = new LongValueColumnImpl(this, CLOSE_COUNTS_COLUMN);
    private final LongValueColumnImpl readOperationsColumn = new LongValueColumnImpl(this, READ_OPERATIONS_COLUMN);
    private final LongValueColumnImpl writeOperationsColumn = new LongValueColumnImpl(this, WRITE_OPERATIONS_COLUMN);
    private final LongValueColumnImpl readTimeColumn = new LongValueColumnImpl(this, READ_TIME_COLUMN);
    private final LongValueColumnImpl writeTimeColumn = new LongValueColumnImpl(this, WRITE_TIME_COLUMN);
    private final LongValueColumnImpl readBytesColumn = new LongValueColumnImpl(this, READ_BYTES_COLUMN);
    private final LongValueColumnImpl writtenBytesColumn = new LongValueColumnImpl(this, WRITTEN_BYTES_COLUMN);
    private final LongValueColumnImpl minReadWriteLatencyColumn = new LongValueColumnImpl(this, MIN_READ_WRITE_LATENCY_COLUMN);
    private final LongValueColumnImpl maxReadWriteLatencyColumn = new LongValueColumnImpl(this, MAX_READ_WRITE_LATENCY_COLUMN);
    private final LongValueColumnImpl readWriteLatencySumColumn = new LongValueColumnImpl(this, READ_WRITE_LATENCY_SUM_COLUMN);
    private final LongValueColumnImpl readWriteLatencyCountColumn = new LongValueColumnImpl(this, READ_WRITE_LATENCY_COUNT_COLUMN);
    private final LongValueColumnImpl minWriteReadLatencyColumn = new LongValueColumnImpl(this, MIN_WRITE_READ_LATENCY_COLUMN);
    private final LongValueColumnImpl maxWriteReadLatencyColumn = new LongValueColumnImpl(this, MAX_WRITE_READ_LATENCY_COLUMN);
    private final LongValueColumnImpl writeReadLatencySumColumn = new LongValueColumnImpl(this, WRITE_READ_LATENCY_SUM_COLUMN);
    private final LongValueColumnImpl writeReadLatencyCountColumn = new LongValueColumnImpl(this, WRITE_READ_LATENCY_COUNT_COLUMN);
    private final LongValueColumnImpl minDefaultLatencyColumn = new LongValueColumnImpl(this, MIN_DEFAULT_LATENCY_COLUMN);
    private final LongValueColumnImpl maxDefaultLatencyColumn = new LongValueColumnImpl(this, MAX_DEFAULT_LATENCY_COLUMN);
    private final LongValueColumnImpl defaultLatencySumColumn = new LongValueColumnImpl(this, DEFAULT_LATENCY_SUM_COLUMN);
    private final LongValueColumnImpl defaultLatencyCountColumn = new LongValueColumnImpl(this, DEFAULT_LATENCY_COUNT_COLUMN);
    
    public NetworkOperationsAndLatenciesColumnImpl() {
        super(NR_OF_COLUMNS);
    }
    
    @Override
    public void fromList(List<NetworkOperationsAndLatencies> values) {
        int nrOfRows = values.size();
        // setNrOfRows sizes the base and returns its column array, which the blocks below write in
        // place; each slot gets a fresh array of exactly nrOfRows entries.
        long[][] dataValues = setNrOfRows(nrOfRows);
        
        dataValues[OPEN_COUNTS_COLUMN] = new long[nrOfRows];
        for (int row = 0; row < nrOfRows; row++) {
            dataValues[OPEN_COUNTS_COLUMN][row] = values.get(row).getOpenCount(); 
        }
        // Called only after every row of the column is set, so it acts on the complete column;
        // every block below keeps the same order.
        convertColumnIfPossible(OPEN_COUNTS_COLUMN);
        
        dataValues[CLOSE_COUNTS_COLUMN] = new long[nrOfRows];
        for (int row = 0; row < nrOfRows; row++) {
            dataValues[CLOSE_COUNTS_COLUMN][row] = values.get(row).getCloseCount(); 
        }
        convertColumnIfPossible(CLOSE_COUNTS_COLUMN);
        
        dataValues[READ_OPERATIONS_COLUMN] = new long[nrOfRows];
        for (int row = 0; row < nrOfRows; row++) {
            dataValues[READ_OPERATIONS_COLUMN][row] = values.get(row).getReadOperations(); 
        }
        convertColumnIfPossible(READ_OPERATIONS_COLUMN);
        
        dataValues[WRITE_OPERATIONS_COLUMN] = new long[nrOfRows];
        for (int row = 0; row < nrOfRows; row++) {
            dataValues[WRITE_OPERATIONS_COLUMN][row] = values.get(row).getWriteOperations(); 
        }
        convertColumnIfPossible(WRITE_OPERATIONS_COLUMN);
        
        dataValues[READ_TIME_COLUMN] = new long[nrOfRows];
        for (int row = 0; row < nrOfRows; row++) {
            dataValues[READ_TIME_COLUMN][row] = values.get(row).getReadTime(); 
        }
        convertColumnIfPossible(READ_TIME_COLUMN);
        
        dataValues[WRITE_TIME_COLUMN] = new long[nrOfRows];
        for (int row = 0; row < nrOfRows; row++) {
            dataValues[WRITE_TIME_COLUMN][row] = values.get(row).getWriteTime(); 
        }
        convertColumnIfPossible(WRITE_TIME_COLUMN);
        
        dataValues[READ_BYTES_COLUMN] = new long[nrOfRows];
        for (int row = 0; row < nrOfRows; row++) {
            dataValues[READ_BYTES_COLUMN][row] = values.get(row).getReadBytes(); 
        }
        convertColumnIfPossible(READ_BYTES_COLUMN);
        
        dataValues[WRITTEN_BYTES_COLUMN] = new long[nrOfRows];
        for (int row = 0; row < nrOfRows; row++) {
            dataValues[WRITTEN_BYTES_COLUMN][row] = values.get(row).getWrittenBytes(); 
        }
        convertColumnIfPossible(WRITTEN_BYTES_COLUMN);
        
        // Latency columns come in groups of four: minimum, maximum, sum and count. Sum and count
        // are stored separately so the average getters can divide them later.
        dataValues[MIN_READ_WRITE_LATENCY_COLUMN] = new long[nrOfRows];
        for (int row = 0; row < nrOfRows; row++) {
            dataValues[MIN_READ_WRITE_LATENCY_COLUMN][row] = values.get(row).getMinReadWriteLatency(); 
        }
        convertColumnIfPossible(MIN_READ_WRITE_LATENCY_COLUMN);
        
        dataValues[MAX_READ_WRITE_LATENCY_COLUMN] = new long[nrOfRows];
        for (int row = 0; row < nrOfRows; row++) {
            dataValues[MAX_READ_WRITE_LATENCY_COLUMN][row] = values.get(row).getMaxReadWriteLatency(); 
        }
        convertColumnIfPossible(MAX_READ_WRITE_LATENCY_COLUMN);
        
        dataValues[READ_WRITE_LATENCY_SUM_COLUMN] = new long[nrOfRows];
        for (int row = 0; row < nrOfRows; row++) {
            dataValues[READ_WRITE_LATENCY_SUM_COLUMN][row] = values.get(row).getReadWriteLatencySum(); 
        }
        convertColumnIfPossible(READ_WRITE_LATENCY_SUM_COLUMN);
        
        dataValues[READ_WRITE_LATENCY_COUNT_COLUMN] = new long[nrOfRows];
        for (int row = 0; row < nrOfRows; row++) {
            dataValues[READ_WRITE_LATENCY_COUNT_COLUMN][row] = values.get(row).getReadWriteLatencyCount(); 
        }
        convertColumnIfPossible(READ_WRITE_LATENCY_COUNT_COLUMN);
        
        dataValues[MIN_WRITE_READ_LATENCY_COLUMN] = new long[nrOfRows];
        for (int row = 0; row < nrOfRows; row++) {
            dataValues[MIN_WRITE_READ_LATENCY_COLUMN][row] = values.get(row).getMinWriteReadLatency(); 
        }
        convertColumnIfPossible(MIN_WRITE_READ_LATENCY_COLUMN);
        
        dataValues[MAX_WRITE_READ_LATENCY_COLUMN] = new long[nrOfRows];
        for (int row = 0; row < nrOfRows; row++) {
            dataValues[MAX_WRITE_READ_LATENCY_COLUMN][row] = values.get(row).getMaxWriteReadLatency(); 
        }
        convertColumnIfPossible(MAX_WRITE_READ_LATENCY_COLUMN);
        
        dataValues[WRITE_READ_LATENCY_SUM_COLUMN] = new long[nrOfRows];
        for (int row = 0; row < nrOfRows; row++) {
            dataValues[WRITE_READ_LATENCY_SUM_COLUMN][row] = values.get(row).getWriteReadLatencySum(); 
        }
        convertColumnIfPossible(WRITE_READ_LATENCY_SUM_COLUMN);
        
        dataValues[WRITE_READ_LATENCY_COUNT_COLUMN] = new long[nrOfRows];
        for (int row = 0; row < nrOfRows; row++) {
            dataValues[WRITE_READ_LATENCY_COUNT_COLUMN][row] = values.get(row).getWriteReadLatencyCount(); 
        }
        convertColumnIfPossible(WRITE_READ_LATENCY_COUNT_COLUMN);
        
        dataValues[MIN_DEFAULT_LATENCY_COLUMN] = new long[nrOfRows];
        for (int row = 0; row < nrOfRows; row++) {
            dataValues[MIN_DEFAULT_LATENCY_COLUMN][row] = values.get(row).getMinDefaultLatency(); 
        }
        convertColumnIfPossible(MIN_DEFAULT_LATENCY_COLUMN);
        
        dataValues[MAX_DEFAULT_LATENCY_COLUMN] = new long[nrOfRows];
        for (int row = 0; row < nrOfRows; row++) {
            dataValues[MAX_DEFAULT_LATENCY_COLUMN][row] = values.get(row).getMaxDefaultLatency(); 
        }
        convertColumnIfPossible(MAX_DEFAULT_LATENCY_COLUMN);
        
        dataValues[DEFAULT_LATENCY_SUM_COLUMN] = new long[nrOfRows];
        for (int row = 0; row < nrOfRows; row++) {
            dataValues[DEFAULT_LATENCY_SUM_COLUMN][row] = values.get(row).getDefaultLatencySum(); 
        }
        convertColumnIfPossible(DEFAULT_LATENCY_SUM_COLUMN);
        
        dataValues[DEFAULT_LATENCY_COUNT_COLUMN] = new long[nrOfRows];
        for (int row = 0; row < nrOfRows; row++) {
            dataValues[DEFAULT_LATENCY_COUNT_COLUMN][row] = values.get(row).getDefaultLatencyCount(); 
        }
        convertColumnIfPossible(DEFAULT_LATENCY_COUNT_COLUMN);        
    }    
    
    @Override
    public NetworkOperationsAndLatencies get(int index) {
        return new NetworkOperationsAndLatencies(getValue(OPEN_COUNTS_COLUMN, index), getValue(CLOSE_COUNTS_COLUMN, index), getValue(READ_BYTES_COLUMN, index), getValue(WRITTEN_BYTES_COLUMN, index), getValue(READ_TIME_COLUMN, index), getValue(WRITE_TIME_COLUMN, index), getValue(READ_OPERATIONS_COLUMN, index), getValue(WRITE_OPERATIONS_COLUMN, index),
                                                 getValue(MIN_READ_WRITE_LATENCY_COLUMN, index), getValue(MAX_READ_WRITE_LATENCY_COLUMN, index), getValue(READ_WRITE_LATENCY_SUM_COLUMN, index), getValue(READ_WRITE_LATENCY_COUNT_COLUMN, index), getValue(MIN_WRITE_READ_LATENCY_COLUMN, index), getValue(MAX_WRITE_READ_LATENCY_COLUMN, index), getValue(WRITE_READ_LATENCY_SUM_COLUMN, index), getValue(WRITE_READ_LATENCY_COUNT_COLUMN, index),
                                                 getValue(MIN_DEFAULT_LATENCY_COLUMN, index), getValue(MAX_DEFAULT_LATENCY_COLUMN, index), getValue(DEFAULT_LATENCY_SUM_COLUMN, index), getValue(DEFAULT_LATENCY_COUNT_COLUMN, index));
    }

    @Override
    public void read(ResourceReader reader, ProgressReporter progressReporter) throws IOException {
        reader.readVersion(VERSION);
        readColumns(reader, progressReporter);
    }

    @Override
    public void write(ResourceWriter writer, ProgressReporter progressReporter) throws IOException {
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
        LongColumnBase newColumnBase = new LongColumnBase(1);
        int nrOfRows = size();
        // Same setup as fromList: size the one-column base, then give its only slot an array as
        // long as this object's row count.
        long[][] newValues = newColumnBase.setNrOfRows(nrOfRows);
        newValues[0] = new long[nrOfRows];
        
        for (int i = 0; i < nrOfRows; i++) {
            long nrOfOperations = getValue(READ_OPERATIONS_COLUMN, i);
            newValues[0][i] = nrOfOperations == 0 ? INVALID : getValue(READ_BYTES_COLUMN, i) / nrOfOperations;
        }
        
        // As in fromList, conversion runs only once the column is complete; the returned view
        // reads column 0 of the new base.
        newColumnBase.convertColumnIfPossible(0);

        return new LongValueColumnImpl(newColumnBase, 0);
    }

    @Override
    public LongValueColumn getReadTroughputColumn() {
        LongColumnBase newColumnBase = new LongColumnBase(1);
        int nrOfRows = size();
        long[][] newValues = newColumnBase.setNrOfRows(nrOfRows);
        newValues[0] = new long[nrOfRows];
        
        final int nanosPerSecond = 1000000000;
        for (int i = 0; i < nrOfRows; i++) {
            long time = getValue(READ_TIME_COLUMN, i);
            // The product is formed in double because bytes × 1e9 would overflow a long once bytes
            // pass about 9.2 billion. Doubles lose exactness above 2^53. The cast back truncates
            // toward zero and clamps results outside the long range to Long.MAX_VALUE or
            // Long.MIN_VALUE.
            newValues[0][i] = time == 0 ? INVALID : (long) ((((double) getValue(READ_BYTES_COLUMN, i)) *  nanosPerSecond) / time);
        }
        
        newColumnBase.convertColumnIfPossible(0);

        return new LongValueColumnImpl(newColumnBase, 0);        
    }

    @Override
    public LongValueColumn getTimePerReadOperationColumn() {
        LongColumnBase newColumnBase = new LongColumnBase(1);
        int nrOfRows = size();
        long[][] newValues = newColumnBase.setNrOfRows(nrOfRows);
        newValues[0] = new long[nrOfRows];
        
        for (int i = 0; i < nrOfRows; i++) {
            long nrOfOperations = getValue(READ_OPERATIONS_COLUMN, i);
            newValues[0][i] = nrOfOperations == 0 ? INVALID : getValue(READ_TIME_COLUMN, i) / nrOfOperations;
        }
        
        newColumnBase.convertColumnIfPossible(0);

        return new LongValueColumnImpl(newColumnBase, 0);
    }

    @Override
    public LongValueColumn getTimePerWriteOperationColumn() {
        LongColumnBase newColumnBase = new LongColumnBase(1);
        int nrOfRows = size();
        long[][] newValues = newColumnBase.setNrOfRows(nrOfRows);
        newValues[0] = new long[nrOfRows];
        
        for (int i = 0; i < nrOfRows; i++) {
            long nrOfOperations = getValue(WRITE_OPERATIONS_COLUMN, i);
            newValues[0][i] = nrOfOperations == 0 ? INVALID : getValue(WRITE_TIME_COLUMN, i) / nrOfOperations;
        }
        
        newColumnBase.convertColumnIfPossible(0);

        return new LongValueColumnImpl(newColumnBase, 0);
    }

    @Override
    public LongValueColumn getWriteThroughputColumn() {
        LongColumnBase newColumnBase = new LongColumnBase(1);
        int nrOfRows = size();
        long[][] newValues = newColumnBase.setNrOfRows(nrOfRows);
        newValues[0] = new long[nrOfRows];
        
        final int nanosPerSecond = 1000000000;
        for (int i = 0; i < nrOfRows; i++) {
            long time = getValue(WRITE_TIME_COLUMN, i);
            newValues[0][i] = time == 0 ? INVALID : (long) ((((double) getValue(WRITTEN_BYTES_COLUMN, i)) *  nanosPerSecond) / time);
        }
        
        newColumnBase.convertColumnIfPossible(0);

        return new LongValueColumnImpl(newColumnBase, 0);       
    }

    @Override
    public LongValueColumn getWrittenBytesPerOperationColumn() {
        LongColumnBase newColumnBase = new LongColumnBase(1);
        int nrOfRows = size();
        long[][] newValues = newColumnBase.setNrOfRows(nrOfRows);
        newValues[0] = new long[nrOfRows];
        
        for (int i = 0; i < nrOfRows; i++) {
            long nrOfOperations = getValue(WRITE_OPERATIONS_COLUMN, i);
            newValues[0][i] = nrOfOperations == 0 ? INVALID : getValue(WRITTEN_BYTES_COLUMN, i) / nrOfOperations;
        }
        
        newColumnBase.convertColumnIfPossible(0);

        return new LongValueColumnImpl(newColumnBase, 0);
    }

    @Override
    public LongValueColumn getMinReadWriteLatencyColumn() {
        return minReadWriteLatencyColumn;
    }

    @Override
    public LongValueColumn getMaxReadWriteLatencyColumn() {
        return maxReadWriteLatencyColumn;
    }

    @Override
    public LongValueColumn getReadWriteLatencySumColumn() {
        return readWriteLatencySumColumn;
    }

    @Override
    public LongValueColumn getReadWriteLatencyCountColumn() {
        return readWriteLatencyCountColumn;
    }

    @Override
    public LongValueColumn getAverageReadWriteLatencyColumn() {
        LongColumnBase newColumnBase = new LongColumnBase(1);
        int nrOfRows = size();
        long[][] newValues = newColumnBase.setNrOfRows(nrOfRows);
        newValues[0] = new long[nrOfRows];
        
        for (int i = 0; i < nrOfRows; i++) {
            long count = getValue(READ_WRITE_LATENCY_COUNT_COLUMN, i);
            newValues[0][i] = count == 0 ? INVALID : getValue(READ_WRITE_LATENCY_SUM_COLUMN, i) / count;
        }
        
        newColumnBase.convertColumnIfPossible(0);

        return new LongValueColumnImpl(newColumnBase, 0);
    }

    @Override
    public LongValueColumn getMinWriteReadLatencyColumn() {
        return minWriteReadLatencyColumn;
    }

    @Override
    public LongValueColumn getMaxWriteReadLatencyColumn() {
        return maxWriteReadLatencyColumn;
    }

    @Override
    public LongValueColumn getWriteReadLatencySumColumn() {
        return writeReadLatencySumColumn;
    }

    @Override
    public LongValueColumn getWriteReadLatencyCountColumn() {
        return writeReadLatencyCountColumn;
    }

    @Override
    public LongValueColumn getAverageWriteReadLatencyColumn() {
        LongColumnBase newColumnBase = new LongColumnBase(1);
        int nrOfRows = size();
        long[][] newValues = newColumnBase.setNrOfRows(nrOfRows);
        newValues[0] = new long[nrOfRows];
        
        for (int i = 0; i < nrOfRows; i++) {
            long count = getValue(WRITE_READ_LATENCY_COUNT_COLUMN, i);
            newValues[0][i] = count == 0 ? INVALID : getValue(WRITE_READ_LATENCY_SUM_COLUMN, i) / count;
        }
        
        newColumnBase.convertColumnIfPossible(0);

        return new LongValueColumnImpl(newColumnBase, 0);
    }

    @Override
    public LongValueColumn getMinDefaultLatencyColumn() {
        return minDefaultLatencyColumn;
    }

    @Override
    public LongValueColumn getMaxDefaultLatencyColumn() {
        return maxDefaultLatencyColumn;
    }

    @Override
    public LongValueColumn getDefaultLatencySumColumn() {
        return defaultLatencySumColumn;
    }

    @Override
    public LongValueColumn getDefaultLatencyCountColumn() {
        return defaultLatencyCountColumn;
    }

    @Override
    public LongValueColumn getAverageDefaultLatencyColumn() {
        LongColumnBase newColumnBase = new LongColumnBase(1);
        int nrOfRows = size();
        long[][] newValues = newColumnBase.setNrOfRows(nrOfRows);
        newValues[0] = new long[nrOfRows];
        
        for (int i = 0; i < nrOfRows; i++) {
            long count = getValue(DEFAULT_LATENCY_COUNT_COLUMN, i);
            newValues[0][i] = count == 0 ? INVALID : getValue(DEFAULT_LATENCY_SUM_COLUMN, i) / count;
        }
        
        newColumnBase.convertColumnIfPossible(0);

        return new LongValueColumnImpl(newColumnBase, 0);
    }

}
