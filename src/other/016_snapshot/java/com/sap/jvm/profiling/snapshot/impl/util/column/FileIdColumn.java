/*
 * Holds file identifiers in a plain array and serializes them as the version, an int32 count, then
 * each FileId written by its own write method. read rebuilds every element with FileId's reader
 * constructor, so the two methods must keep the same element order. The progress reporter is
 * called once per element in both directions.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.resource.FileId;

import java.io.IOException;
import java.util.List;

public class FileIdColumn implements SerializableColumn<FileId> {
    private static final int VERSION = 0;
    /**
     * Starts empty, so size returns 0 and write emits a zero count before any data is loaded.
     */
    private FileId[] fileIds = new FileId[0];

    @Override
    public void fromList(List<FileId> list) {
        fileIds = list.toArray(new FileId[list.size()]);
    }

    @Override
    public FileId get(int index) {
        return fileIds[index];
    }

    @Override
    public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
        reader.readVersion(VERSION);
        // The stored count sizes a new array, so read replaces all previous contents.
        fileIds = new FileId[reader.readInt32()];
        for (int i=0; i<fileIds.length; i++) {
            reporter.reportNextOrThrow();
            fileIds[i] = new FileId(reader);
        }
    }

    @Override
    public int size() {
        return fileIds.length;
    }

    @Override
    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
        writer.writeVersion(VERSION);
        writer.writeInt32(fileIds.length);
        for (FileId fileId : fileIds) {
            reporter.reportNextOrThrow();
            fileId.write(writer);
        }
    }

    @Override
    public long getWork(int size) {
        // One unit of work per row, matching the reporter calls per element.
        return size;
    }
}
