/*
 * Stores garbage collection causes as numeric codes in one long-valued column, mapping in both
 * directions through the GcCause.get overloads. fromList encodes each cause into column 0, and get
 * decodes a row back into a GcCause. read and write put the version number before the column data.
 * sortUnique orders rows by ascending code.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.memory.event.GcCause;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.column.UniqueSortableColumn;

import java.io.IOException;
import java.util.List;

public class GcCauseColumn extends LongColumnBase implements SerializableColumn<GcCause>, UniqueSortableColumn {
    private static final int VERSION = 1;
    
    public GcCauseColumn() {
        super(1);
    }

    @Override
    public void fromList(List<GcCause> list) {
        int nrOfRows = list.size();
        long[][] value = setNrOfRows(nrOfRows);
        
        value[0] = new long[nrOfRows];
        for (int i=0; i<nrOfRows; i++) {
            // The GcCause.get overload that takes a cause returns its numeric code; the int
            // overload in get reverses this mapping.
            value[0][i] = GcCause.get(list.get(i));
        }
        convertColumnIfPossible(0);
    }

    @Override
    public GcCause get(int index) {
        return GcCause.get((int)getValue(0, index));
    }

    @Override
    public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
        reader.readVersion(VERSION);
        readColumns(reader, reporter);
    }

    @Override
    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
        writer.writeVersion(VERSION);
        writeColumns(writer, reporter);
    }

    @Override
    public int[] sortUnique(int[] initialOrder, int nrOfThreads) {
        // Sorting compares the stored codes, not any property of the causes themselves.
        return sortAscending(initialOrder, 0, nrOfThreads);
    }
}
