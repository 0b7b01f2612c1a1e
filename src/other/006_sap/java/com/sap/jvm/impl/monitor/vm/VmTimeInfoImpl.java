package com.sap.jvm.impl.monitor.vm;

import com.sap.jvm.internal.util.diag.DiagBufReader;
import com.sap.jvm.monitor.vm.VmTimeInfo;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * Implementation of VmTimeInfo
 */
public final class VmTimeInfoImpl implements VmTimeInfo, Serializable {

    /**
	 * Serial ID
	 */
	private static final long serialVersionUID = -8934897434863856971L;
	
	private final long cpuTime;
    private final long systemTime;
    private final long userTime;
    private final long processingTime;

    /**
     * Constructor
     * 
     * @param reader
     *            skips a leading int and extracts the cpu, system, user and
     *            processing times from the reader
     * @throws IOException
     *             in case of an IO exception
     */
    VmTimeInfoImpl(final DiagBufReader reader) throws IOException {
        reader.readNodeStart("VmTimeInfo");
        // The leading int is discarded. Only the node form carries it; the stream form starts
        // directly with the four longs.
        reader.readInt();
        // The read order cpu, system, user, processing must match the writer, because the values
        // carry no names.
        cpuTime = reader.readLong();
        systemTime = reader.readLong();
        userTime = reader.readLong();
        processingTime = reader.readLong();
        reader.readNodeEnd("VmTimeInfo");
    }

    /**
     * Constructor
     * @param stream the stream
     * @throws IOException in case of an IO exception
     */
    public VmTimeInfoImpl(final DataInputStream stream) throws IOException {
        // Four longs, 32 bytes in all, with no leading int and no node markers.
        cpuTime = stream.readLong();
        systemTime = stream.readLong();
        userTime = stream.readLong();
        processingTime = stream.readLong();
    }

    @Override
    public long getCpuTime() {
        return cpuTime;
    }

    @Override
    public long getSystemTime() {
        return systemTime;
    }

    @Override
    public long getUserTime() {
        return userTime;
    }

    @Override
    public long getProcessingTime() {
        return processingTime;
    }
}
