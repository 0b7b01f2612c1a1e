package com.sap.vmc.core.impl.sapjvm.monitor.profiling;

import com.sap.jvm.extension.java.base.ProfilingControl;

import java.io.OutputStream;

/**
 * An implementation of java.io.OutputStream that transfers profiler data
 * through ProfilingControl in sapjvm
 */
@Deprecated
public class OutputStreamImpl extends OutputStream {

    /**
     * The buffer size used for mapping different event types to distinct areas in the mapped byte buffer.
     */
    private static final int MAPPING_BUFFER_SIZE = 1024 * 1024 * 5;
    
    /**
     * The buffer size used for transferring trace event and command data between profiler and VM.
     */
    private static final int EVENT_BUFFER_SIZE = 1024 * 1024 * 5;

    /**
     * The initial buffer size used for collecting JDWP commands.
     */
    private static final int COMMAND_BUFFER_SIZE = 1024 * 10;
    
    /**
     * The size of a JDWP command header.
     */
    private static final int JDWP_HEADER_SIZE = 11;
    
    /**
     * The object used to control the underlying mechanism which transfers the profiling data.
     */
    private ProfilingControl profilingControl;

    private byte[] data;

    private int offset;

    OutputStreamImpl(String filePrefix) {
        super();
        // Both the event and the mapping buffer are 5 MiB (5 * 1024 * 1024 bytes).
        this.profilingControl = new ProfilingControl(filePrefix, EVENT_BUFFER_SIZE, MAPPING_BUFFER_SIZE);
        this.data = new byte[COMMAND_BUFFER_SIZE];
        this.offset = 0;
    }

    @Override
    public void write(int b) {
        // A full buffer doubles, 10 KiB to 20 KiB to 40 KiB, so a command of any length fits. It
        // never shrinks.
        if (offset >= data.length) {
            byte[] oldData = data;
            data = new byte[2 * oldData.length];
            System.arraycopy(oldData, 0, data, 0, oldData.length);
        }
        data[offset++] = (byte)b;
    }

    @Override
    public void flush() {
        // Everything written since the last flush is sent as one command, with the 11-byte header
        // size and the collected byte count. Resetting the offset makes the next write begin a new
        // command.
        profilingControl.sendCommand(data, JDWP_HEADER_SIZE, offset);
        offset = 0;
    }

    @Override
    public synchronized void close() {
        // A second close does nothing, because the control is set to null on the first close.
        if (profilingControl != null) {
            profilingControl.stop();
            profilingControl = null;
            data = null;
        }
    }
}
