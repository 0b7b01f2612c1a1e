/*
 * An OutputStream that refuses every byte. The single-byte write throws IOException, and the
 * inherited array writes go through it, so they fail the same way whenever they hold at least one
 * byte.
 */
package com.sap.vmc.core.impl.generic.monitor.profiling;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Command stream to the profiler on a platform without profiling: every write fails.
 */
@Deprecated
public class OutputStreamImpl extends OutputStream {

    /**
     * The constructor is package-private, so only code in this package can create the stream.
     */
    OutputStreamImpl() {
    }

    @Override
    public void write(int b) throws IOException {
        throw new IOException("Profiling is not available on this platform");
    }
}
