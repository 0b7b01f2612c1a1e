/*
 * Stores a list of thread id and name pairs in column form. Ids go into the single long column
 * that this class inherits from LongColumnBase, and names go into a separate UTF8StringColumn.
 * Rows are rebuilt as ThreadIdAndName objects on each get call. Serialization writes the version,
 * then the long columns, then the names, and read follows the same order.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndName;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndNameColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;

import java.io.IOException;
import java.util.List;

public class ThreadIdAndNameColumnImpl extends LongColumnBase implements SerializableColumn<ThreadIdAndName>, ThreadIdAndNameColumn {

    private static final int VERSION = 1;
    /**
     * View over long column 0 of this object, so it always reflects the ids that fromList or read
     * last stored.
     */
    private final LongValueColumnImpl ids = new LongValueColumnImpl(this, 0);
    /**
     * Names are kept outside the long storage and share the row indexes of the id column.
     */
    private final UTF8StringColumn names = new UTF8StringColumn();

    public ThreadIdAndNameColumnImpl() {
        // One long column, for the thread ids.
        super(1);
    }

    @Override
    public void fromList(List<ThreadIdAndName> list) {
        int nrOfRows = list.size();
        // setNrOfRows returns the backing arrays; slot 0 is replaced with a fresh array sized to
        // the list.
        long[][] values = setNrOfRows(nrOfRows);
        values[0] = new long[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            values[0][i] = list.get(i).getId();
        }
        // Called only after every id has been written, so the whole column is converted at once.
        convertColumnIfPossible(0);
        UTF8String[] strings = new UTF8String[nrOfRows];
        for (int i = 0; i < nrOfRows; i++) {
            strings[i] = list.get(i).getUTFName();
        }
        // Names are filled from the same list in the same order, so row i holds the id and name of
        // list element i.
        names.setList(strings);
    }

    @Override
    public ThreadIdAndName get(int index) {
        // Builds a new ThreadIdAndName on each call from the id at this row and the name at the
        // same index.
        return new ThreadIdAndName(getValue(0, index), names.get(index));
    }

    @Override
    public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
        // The version check comes first, then the stream order used by write: long columns, then
        // names.
        reader.readVersion(VERSION);
        readColumns(reader, reporter);
        names.read(reader, reporter);
    }

    @Override
    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
        writer.writeVersion(VERSION);
        writeColumns(writer, reporter);
        names.write(writer, reporter);
    }

    @Override
    public long getWork(int size) {
        // The total work is the sum of both parts, because read and write process the long columns
        // and the names one after the other.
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
