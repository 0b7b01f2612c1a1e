/*
 * Stores thread id and name pairs as two parallel columns: ids in column 0 of the inherited
 * one-column LongColumnBase, names in a separate UTF8StringColumn, joined again by row index in
 * get. Serialization writes the version, the base's long columns and then the names, and read
 * consumes them in the same order, so both sides must stay in step. The id and name columns are
 * also handed out on their own through the column interface.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndName;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndNameColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongColumnBase;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumnImpl;

import java.io.IOException;
import java.util.List;

public class ThreadIdAndNameColumnImpl extends LongColumnBase
    implements SerializableColumn<ThreadIdAndName>, ThreadIdAndNameColumn {

    private static final int VERSION = 1;

    /**
     * Built on this object and column index 0; this is the id column getIdColumn returns.
     */
    private final LongValueColumnImpl ids =
          new LongValueColumnImpl(this, 0);
    private final UTF8StringColumn names = new UTF8StringColumn();

    public ThreadIdAndNameColumnImpl() {
        super(1);
    }

    @Override
    public void fromList(List<ThreadIdAndName> list) {
        int nrOfRows = list.size();
        long[][] values = setNrOfRows(nrOfRows);
        // Ids and names are filled from the same list, so row i of each belongs to the same entry.
        values[0] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++)
            values[0][i] = list.get(i).getId();
        convertColumnIfPossible(0);
        UTF8String[] strings = new UTF8String[nrOfRows];
        for (int i = 0; i < nrOfRows; i++)
            strings[i] = list.get(i).getUTFName();
        names.setList(strings);
    }

    @Override
    public ThreadIdAndName get(int index) {
        return new ThreadIdAndName(getValue(0, index), names.get(index));
    }

    @Override
    public void read(ResourceReader reader, ProgressReporter reporter)
            throws IOException {
        reader.readVersion(VERSION);
        readColumns(reader, reporter);
        names.read(reader, reporter);
    }

    @Override
    public void write(ResourceWriter writer, ProgressReporter reporter)
            throws IOException {
        writer.writeVersion(VERSION);
        writeColumns(writer, reporter);
        names.write(writer, reporter);
    }

    @Override
    public long getWork(int size) {
        // Work is the sum of the long columns' work and the names' work for the same size.
        return super.getWork(size) + names.getWork(size);
    }

    @Override
    public LongValueColumn getIdColumn() {
        return ids;
    }

    @Override
    public UTF8StringColumn getNameColumn() {
        return names;
    }

}
