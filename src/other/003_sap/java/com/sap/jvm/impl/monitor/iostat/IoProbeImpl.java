/*
 * Measures one I/O counter of the thread that created the probe, relative to a baseline. The
 * constructor records that thread and takes a first reading as the baseline. getValue subtracts
 * the baseline from a fresh absolute reading, and reset moves the baseline to the current reading.
 * After close, every reading throws.
 */
package com.sap.jvm.impl.monitor.iostat;

import com.sap.jvm.monitor.iostat.IoProbe;
import com.sap.jvm.monitor.iostat.IoStatException;
import com.sap.jvm.monitor.iostat.IoStatType;
import com.sap.jvm.monitor.vm.ThreadIoInfo;
import com.sap.jvm.monitor.vm.VmInfo;

public final class IoProbeImpl implements IoProbe {

    /**
     * Fixed at construction, so calls made from other threads still measure the creating thread.
     */
    private final Thread creationThread;
    private final IoStatType type;
    private boolean closed;
    /**
     * Example: an absolute count of 5000 with a baseline of 1200 makes getValue return 3800.
     */
    private long resetValue;

    public IoProbeImpl(IoStatType type) {
        this.type = type;
        creationThread = Thread.currentThread();
        closed = false;
        try {
            // resetValue is still 0 here, so the raw absolute count becomes the baseline; a failed
            // reading leaves the baseline at 0.
            resetValue = getValue();
        } catch (IoStatException e) {
            resetValue = 0;
        }
    }

    @Override
    public void close() {
        closed = true;
    }

    @Override
    public IoStatType getType() {
        return type;
    }

    @Override
    public long getValue() throws IoStatException {
        return getAbsoluteValue() - resetValue;
    }

    private long getAbsoluteValue() throws IoStatException {
        if (closed) {
            throw new IoStatException("Probe closed already");
        }

        // Only on the creating thread do the network types use the current-thread traffic array,
        // with index 0 for bytes read and 1 for bytes written; all other cases use the
        // ThreadIoInfo lookup.
        if (Thread.currentThread().equals(creationThread)) {
            if (type.equals(IoStatType.NETIO_BYTES_READ)) {
                long[] networkTraffic = VmInfo
                        .getCurrentThreadNetworkTraffic();
                return networkTraffic[0];
            } else if (type.equals(IoStatType.NETIO_BYTES_WRITTEN)) {
                long[] networkTraffic = VmInfo
                        .getCurrentThreadNetworkTraffic();
                return networkTraffic[1];
            }
        }

        ThreadIoInfo info = VmInfo.getThreadIoInfo(creationThread);
        if (info == null) {
            throw new IoStatException("");
        }
        switch (type) {
        case FILEIO_BYTES_READ:
            return info.getFileBytesRead();
        case FILEIO_BYTES_WRITTEN:
            return info.getFileBytesWritten();
        case NETIO_BYTES_READ:
            return info.getNetworkBytesRead();
        case NETIO_BYTES_WRITTEN:
            return info.getNetworkBytesWritten();
        case NUM_FILES_OPENED:
            return info.getNumberOfFilesOpened();
        case NUM_SOCKETS_OPENED:
            return info.getNumberOfSocketsOpened();
        default:
            return 0;
        }
    }

    @Override
    public void reset() throws IoStatException {
        resetValue = getAbsoluteValue();
    }

    @Override
    public boolean isDummy() {
        return false;
    }
}
