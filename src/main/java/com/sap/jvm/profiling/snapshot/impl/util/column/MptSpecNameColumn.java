/*
 * Holds MptSpecName rows in a plain array, filled from a list by fromList or from a stream by
 * read. write stores a version number, a 32-bit count and then each name in turn, and read expects
 * that same order.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.resource.MptSpecName;

import java.io.IOException;
import java.util.List;

public class MptSpecNameColumn implements SerializableColumn<MptSpecName> {
    private static final int VERSION = 0;
    
    /**
     * Null until fromList or read runs, so get, size and write need one of those calls first.
     */
    private MptSpecName[] names;
    
    @Override
    public void fromList(List<MptSpecName> specNames) {
        this.names = specNames.toArray(new MptSpecName[specNames.size()]);
    }

    @Override
    public MptSpecName get(int index) {
        return this.names[index];
    }

    @Override
    public void read(ResourceReader resourceReader, ProgressReporter progressReporter) throws IOException {
        resourceReader.readVersion(VERSION);
        this.names = new MptSpecName[resourceReader.readInt32()];
        for (int i = 0; i < this.names.length; ++i) {
            // One progress step per name matches getWork, which counts one unit per row; 10 names
            // report 10 steps.
            progressReporter.reportNextOrThrow();
            this.names[i] = new MptSpecName(resourceReader);
        }
    }

    @Override
    public int size() {
        return this.names.length;
    }

    @Override
    public void write(ResourceWriter resourceWriter, ProgressReporter progressReporter) throws IOException {
        resourceWriter.writeVersion(VERSION);
        resourceWriter.writeInt32(this.names.length);
        
        for (MptSpecName specName : names) {
            progressReporter.reportNextOrThrow();
            specName.write(resourceWriter);
        }
    }

    @Override
    public long getWork(int nrOfRows) {
        return nrOfRows;
    }
}
