/*
 * Stores monitor objects as an object id in this object's single base slot plus a separate
 * ClassColumn for each monitor's class. fromList splits each MonitorObject into those two parts,
 * and get rebuilds one from the same row of each. read and write handle this object's version and
 * id column before the class column. getWork adds the class column's work to the base amount so
 * progress covers both.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MonitorObject;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.sync.MonitorObjectColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongColumnBase;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumnImpl;
import com.sap.jvm.profiling.snapshot.util.column.ObjectColumn;

import java.io.IOException;
import java.util.AbstractList;
import java.util.List;

public class MonitorObjectColumnImpl extends LongColumnBase implements SerializableColumn<MonitorObject>, MonitorObjectColumn {
    private static final int VERSION = 1;

    /**
     * getObjectIdColumn exposes this as a view of slot 0.
     */
    private final LongValueColumnImpl idColumn = new LongValueColumnImpl(this, 0);
    private final ClassColumn classColumn;

    public MonitorObjectColumnImpl(ProfilingSession session) {
        super(1);
        this.classColumn = new ClassColumn(session);
    }

    @Override
    public void fromList(final List<MonitorObject> list) {
        final int nrOfRows = list.size();
        long[][] values = this.setNrOfRows(nrOfRows);
        values[0] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            values[0][i] = list.get(i).getObjectId();
        }
        this.convertColumnIfPossible(0);
        // This anonymous list reads class objects from the source list on demand, so no
        // intermediate list is built; it has the same size and row order as the ids.
        this.classColumn.fromList(new AbstractList<ClassObject>() {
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
    public MonitorObject get(int index) {
        return new MonitorObject(this.getValue(0, index), this.classColumn.get(index));
    }

    @Override
    public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
        reader.readVersion(VERSION);
        this.readColumns(reader, reporter);
        // The class data follows the id column, in the same order write uses.
        this.classColumn.read(reader, reporter);
    }

    @Override
    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
        writer.writeVersion(VERSION);
        this.writeColumns(writer, reporter);
        this.classColumn.write(writer, reporter);
    }

    @Override
    public long getWork(int size) {
        return super.getWork(size) + this.classColumn.getWork(size);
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
