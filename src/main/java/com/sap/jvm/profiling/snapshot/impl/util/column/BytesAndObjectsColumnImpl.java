/*
 * Holds per-row allocation figures as six long slots in LongColumnBase: bytes and objects, each in
 * a plain, a heap and a stack variant. fromList splits a list of BytesAndObjects into those slots,
 * get rebuilds one row from them, and read and write move all slots through a resource stream
 * behind a version number. Six LongValueColumnImpl views each expose one slot of this same object,
 * so data loaded by fromList or read is reached through them.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjectsColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumnImpl;

import java.io.IOException;
import java.util.List;

@SuppressWarnings("hiding")
public class BytesAndObjectsColumnImpl extends LongColumnBase implements SerializableColumn<BytesAndObjects>, BytesAndObjectsColumn {
    /**
     * Written ahead of the column data and passed to readVersion on read; keep it in step with the
     * column layout below.
     */
    private static final int VERSION = 3;
    /**
     * Slots in the long[][] returned by setNrOfRows; they must stay within 0..5 to match super(6).
     */
    private final static int BYTE_COLUMN = 0;
    private final static int OBJECTS_COLUMN = 1;
    private final static int HEAP_BYTE_COLUMN = 2;
    private final static int HEAP_OBJECTS_COLUMN = 3;
    private final static int STACK_BYTE_COLUMN = 4;
    private final static int STACK_OBJECTS_COLUMN = 5;
    
    /**
     * Field initializers run only after super(6) returns, so each view is bound to this instance
     * once its six-slot base exists; each view passes its own slot index, so the views differ only
     * in the slot they read.
     */
    private final LongValueColumnImpl bytesColumn = new LongValueColumnImpl(this, BYTE_COLUMN);
    private final LongValueColumnImpl objectsColumn = new LongValueColumnImpl(this, OBJECTS_COLUMN);
    private final LongValueColumnImpl heapBytesColumn = new LongValueColumnImpl(this, HEAP_BYTE_COLUMN);
    private final LongValueColumnImpl heapObjectsColumn = new LongValueColumnImpl(this, HEAP_OBJECTS_COLUMN);
    private final LongValueColumnImpl stackBytesColumn = new LongValueColumnImpl(this, STACK_BYTE_COLUMN);
    private final LongValueColumnImpl stackObjectsColumn = new LongValueColumnImpl(this, STACK_OBJECTS_COLUMN);

    public BytesAndObjectsColumnImpl() {
        // Six must equal the number of column indices declared above.
        super(6);
    }

    @Override
    public void fromList(List<BytesAndObjects> list) {
        int nrOfRows = list.size();
        // setNrOfRows takes the list size as the row count for every slot, and the loops below put
        // a fresh array of that length into each slot of the long[][] it returns.
        long[][] value = setNrOfRows(nrOfRows);
        
        // An empty list gives zero-length columns. Each column is filled completely before
        // convertColumnIfPossible runs on it.
        value[BYTE_COLUMN] = new long[nrOfRows];
        // Row i of every slot comes from list element i, so column rows keep list order; a null
        // element stops the fill with a NullPointerException.
        for (int i=0; i<nrOfRows; i++) {
            value[BYTE_COLUMN][i] = list.get(i).getBytes();
        }
        convertColumnIfPossible(BYTE_COLUMN);

        value[OBJECTS_COLUMN] = new long[nrOfRows];
        for (int i=0; i<nrOfRows; i++) {
            value[OBJECTS_COLUMN][i] = list.get(i).getObjects();
        }
        convertColumnIfPossible(OBJECTS_COLUMN);

        // For a list of two entries a and b, nrOfRows is 2 and this slot ends up as
        // {a.getHeapBytes(), b.getHeapBytes()}.
        value[HEAP_BYTE_COLUMN] = new long[nrOfRows];
        for (int i=0; i<nrOfRows; i++) {
            value[HEAP_BYTE_COLUMN][i] = list.get(i).getHeapBytes();
        }
        convertColumnIfPossible(HEAP_BYTE_COLUMN);

        value[HEAP_OBJECTS_COLUMN] = new long[nrOfRows];
        for (int i=0; i<nrOfRows; i++) {
            value[HEAP_OBJECTS_COLUMN][i] = list.get(i).getHeapObjects();
        }
        convertColumnIfPossible(HEAP_OBJECTS_COLUMN);

        value[STACK_BYTE_COLUMN] = new long[nrOfRows];
        for (int i=0; i<nrOfRows; i++) {
            value[STACK_BYTE_COLUMN][i] = list.get(i).getStackBytes();
        }
        convertColumnIfPossible(STACK_BYTE_COLUMN);

        value[STACK_OBJECTS_COLUMN] = new long[nrOfRows];
        for (int i=0; i<nrOfRows; i++) {
            value[STACK_OBJECTS_COLUMN][i] = list.get(i).getStackObjects();
        }
        convertColumnIfPossible(STACK_OBJECTS_COLUMN);
    }

    /**
     * All four values are read at the same row index; the slots filled from getBytes and
     * getObjects are reached only through getBytesColumn and getObjectsColumn.
     */
    @Override
    public BytesAndObjects get(int index) {
        // Built from the four heap and stack columns only.
        return new BytesAndObjects(
                this.getValue(HEAP_BYTE_COLUMN, index), 
                this.getValue(HEAP_OBJECTS_COLUMN, index),
                this.getValue(STACK_BYTE_COLUMN, index),
                this.getValue(STACK_OBJECTS_COLUMN, index)
        );
    }

    @Override
    public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
        // Same order as write: version first, then the columns.
        reader.readVersion(VERSION);
        readColumns(reader, reporter);
    }

    @Override
    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
        // writeVersion comes before writeColumns because read calls readVersion with the same
        // VERSION constant before readColumns.
        writer.writeVersion(VERSION);
        writeColumns(writer, reporter);
    }

    /**
     * Each getter returns the same final view on every call, bound to the slot named in its field
     * initializer.
     */
    @Override
    public LongValueColumn getBytesColumn() {
        return bytesColumn;
    }

    @Override
    public LongValueColumn getObjectsColumn() {
        return objectsColumn;
    }

    @Override
    public LongValueColumn getHeapBytesColumn() {
        return heapBytesColumn;
    }

    @Override
    public LongValueColumn getHeapObjectsColumn() {
        return heapObjectsColumn;
    }

    @Override
    public LongValueColumn getStackBytesColumn() {
        return stackBytesColumn;
    }

    /**
     * This view is bound to slot 5, the last of the six slots that super(6) provides.
     */
    @Override
    public LongValueColumn getStackObjectsColumn() {
        return stackObjectsColumn;
    }
}
