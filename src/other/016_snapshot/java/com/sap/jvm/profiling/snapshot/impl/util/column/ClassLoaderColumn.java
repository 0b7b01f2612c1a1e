/*
 * Holds class loader objects in a plain array. The serialized form is the version, an int32 count,
 * then each loader written by the ResourceWriter. read and write call the progress reporter once
 * per element, which matches the one unit per row that getWork returns.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.util.List;

public class ClassLoaderColumn implements SerializableColumn<ClassLoaderObject> {
    private static final int VERSION = 0;
    /**
     * Starts empty, so size returns 0 and write emits a zero count before fromList or read is
     * called.
     */
    private ClassLoaderObject[] loaders = new ClassLoaderObject[0];
    
    @Override
    public void fromList(List<ClassLoaderObject> list) {
        loaders = list.toArray(new ClassLoaderObject[list.size()]);
    }

    @Override
    public ClassLoaderObject get(int index) {
        return loaders[index];
    }

    @Override
    public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
        reader.readVersion(VERSION);
        // The array is sized from the stored count before any element is read, so read replaces
        // all previous contents.
        loaders = new ClassLoaderObject[reader.readInt32()];
        for (int i=0; i<loaders.length; i++) {
            // Called before each element, so the number of calls equals the count and matches
            // getWork.
            reporter.reportNextOrThrow();
            loaders[i] = reader.readClassLoaderObject();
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
        for (ClassLoaderObject loader : loaders) {
            reporter.reportNextOrThrow();
            writer.writeClassLoaderObject(loader);
        }
    }

    @Override
    public long getWork(int size) {
        // One unit of work per row, the same as the number of reporter calls in read and write.
        return size;
    }
}
