package com.sap.jvm.impl.jdk;

import com.sap.jvm.profiling.api.ProfilingVMInterface;
import com.sap.jvm.profiling.api.ProfilingVersion;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the vendor JVM's profiling part ({@code ProfilingVMImpl}, loaded by
 * {@link com.sap.jvm.profiling.api.VmProfiling} through its service loader). A standard JDK has
 * no such profiler: the command stream it hands out fails every write with an IOException that
 * says profiling is not available, no version is known and no profiling run is ever active.
 */
public class JdkProfilingVM implements ProfilingVMInterface {

    @Override
    public OutputStream getOutputStream(String filePrefix) {
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("Profiling is not available on this JVM");
            }
        };
    }

    @Override
    public ProfilingVersion getVersion() {
        return null;
    }

    @Override
    public void stopAllProfilingRuns() {
        // no profiling run is ever started
    }
}
