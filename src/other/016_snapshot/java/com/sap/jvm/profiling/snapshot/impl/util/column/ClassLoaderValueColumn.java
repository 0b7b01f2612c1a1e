/*
 * Holds class loader values in a plain array and serializes them as the version, an int32 count,
 * then each value's own encoding. read builds every element with ClassLoaderValueImpl's reader
 * constructor, and write casts each element back to ClassLoaderValueImpl to write it. The progress
 * reporter is called once per element, which matches getWork.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.cls.ClassLoaderValue;
import com.sap.jvm.profiling.snapshot.impl.cls.ClassLoaderValueImpl;

import java.io.IOException;
import java.util.List;

public class ClassLoaderValueColumn implements SerializableColumn<ClassLoaderValue> {
    private static final int VERSION = 0;
    /**
     * Starts empty, so size returns 0 and write emits a zero count before any data is loaded.
     */
    private ClassLoaderValue[] loaders = new ClassLoaderValue[0];
    
    @Override
    public void fromList(List<ClassLoaderValue> list) {
        // fromList accepts any ClassLoaderValue, but write later casts every entry to
        // ClassLoaderValueImpl and throws ClassCastException for other implementations.
        loaders = list.toArray(new ClassLoaderValue[list.size()]);
    }

    @Override
    public ClassLoaderValue get(int index) {
        return loaders[index];
    }

    @Override
    public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
        reader.readVersion(VERSION);
        loaders = new ClassLoaderValue[reader.readInt32()];
        for (int i=0; i<loaders.length; i++) {
            reporter.reportNextOrThrow();
            // Each ClassLoaderValueImpl reads its own fields from the reader, so the element order
            // here must match the order write used.
            loaders[i] = new ClassLoaderValueImpl(reader);
        }
    }

    @Override
    public int size() {
        return loaders.length;
    }

    @Override
    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
        writer.writeVersion(VERSION);
        writer.writeInt32(loaders.length);
        // The cast below is the counterpart of the constructor used in read.
        for (ClassLoaderValue loader : loaders) {
            reporter.reportNextOrThrow();
            ((ClassLoaderValueImpl)loader).write(writer);
        }
    }

    @Override
    public long getWork(int size) {
        return size;
    }
}
