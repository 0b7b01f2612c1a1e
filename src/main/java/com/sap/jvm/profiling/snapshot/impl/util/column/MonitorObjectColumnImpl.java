/*
 * Stores MonitorObject rows column-wise: each object id goes into the single long column of the
 * LongColumnBase part, and each class object goes into a separate ClassColumn. fromList fills both
 * columns from a list, and get rebuilds a row from the same index in both. read and write handle a
 * version number, then the long columns, then the class column, so the two methods must keep that
 * order.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MonitorObject;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.sync.MonitorObjectColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumnImpl;
import com.sap.jvm.profiling.snapshot.util.column.ObjectColumn;

import java.io.IOException;
import java.util.AbstractList;
import java.util.List;

public class MonitorObjectColumnImpl extends LongColumnBase implements SerializableColumn<MonitorObject>, MonitorObjectColumn {
    
    /**
     * write puts this number before the data and read checks it with readVersion, so any change to
     * the stored layout needs a new value here.
     */
    private static final int VERSION = 1;

    private final LongValueColumnImpl idColumn;
    private final ClassColumn classColumn;
    
    public MonitorObjectColumnImpl(ProfilingSession session) {
        super(1);
        
        // Bound to this base at column index 0, so getObjectIdColumn exposes the same object ids
        // that fromList stores and getValue(0, ...) reads.
        this.idColumn = new LongValueColumnImpl(this, 0);
        this.classColumn = new ClassColumn(session);
    }

    @Override
    public void fromList(final List<MonitorObject> list) {
        final int nrOfRows = list.size();
        // setNrOfRows returns the column array that getValue later reads, so slot 0 must get an
        // array of exactly nrOfRows entries before it is filled.
        final long[][] columns = setNrOfRows(nrOfRows);
        
        columns[0] = new long[nrOfRows];
        for (int index = 0; index < nrOfRows; ++index) {
            columns[0][index] = list.get(index).getObjectId();
        }
        this.convertColumnIfPossible(0);

        // The AbstractList view hands the class objects to the class column without copying them
        // into a new list. It reads the caller's list on every call, so that list must keep its
        // size and contents while this runs.
        classColumn.fromList(new AbstractList<ClassObject>() {
            @Override
            public ClassObject get(int index) {
                return list.get(index).getClassObject();
            }

            @Override
            public int size() {
                return list.size();
            }
        });
    }

    @Override
    public MonitorObject get(int idx) {
        // Builds a new MonitorObject on every call from row idx of the id column and the class
        // column.
        return new MonitorObject(this.getValue(0, idx), classColumn.get(idx));
    }
    
    @Override
    public void read(ResourceReader resourceReader, ProgressReporter progressReporter) throws IOException {
        resourceReader.readVersion(VERSION);
        this.readColumns(resourceReader, progressReporter);
        this.classColumn.read(resourceReader, progressReporter);
    }
    
    @Override
    public void write(ResourceWriter resourceWriter, ProgressReporter progressReporter) throws IOException {
        resourceWriter.writeVersion(VERSION);
        this.writeColumns(resourceWriter, progressReporter);
        this.classColumn.write(resourceWriter, progressReporter);
    }
    
    @Override
    public long getWork(int nrOfRows) {
        return super.getWork(nrOfRows) + classColumn.getWork(nrOfRows);
    }
    
    @Override
    public ObjectColumn<ClassObject> getClassColumn() {
        return this.classColumn;
    }
    
    @Override
    public LongValueColumn getObjectIdColumn() {
        return this.idColumn;
    }
}
