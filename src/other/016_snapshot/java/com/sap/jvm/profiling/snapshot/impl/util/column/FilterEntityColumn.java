/*
 * Holds filter entities in a plain array and serializes them as the version, an int32 count, then
 * each entity written by its own write method. read rebuilds each entity with FilterEntity's
 * reader constructor in the same order write emitted them. The progress reporter is called once
 * per element, which matches the one unit per row returned by getWork.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;

import java.io.IOException;
import java.util.List;

public class FilterEntityColumn implements SerializableColumn<FilterEntity> {
    private static final int VERSION = 0;
    /**
     * Starts empty, so size returns 0 and write emits a zero count before fromList or read is
     * called.
     */
    private FilterEntity[] entities = new FilterEntity[0];
    
    @Override
    public void fromList(List<FilterEntity> list) {
        entities = list.toArray(new FilterEntity[list.size()]);
    }

    @Override
    public FilterEntity get(int index) {
        return entities[index];
    }

    @Override
    public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
        reader.readVersion(VERSION);
        // The array is sized from the stored count first, so previous contents are replaced rather
        // than extended.
        entities = new FilterEntity[reader.readInt32()];
        for (int i=0; i<entities.length; i++) {
            reporter.reportNextOrThrow();
            entities[i] = new FilterEntity(reader);
        }
    }

    @Override
    public int size() {
        return entities.length;
    }

    @Override
    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
        writer.writeVersion(VERSION);
        writer.writeInt32(entities.length);
        for (FilterEntity entity : entities) {
            reporter.reportNextOrThrow();
            entity.write(writer);
        }
    }

    @Override
    public long getWork(int size) {
        // One unit of work per row, equal to the number of reporter calls in read and write.
        return size;
    }
}
