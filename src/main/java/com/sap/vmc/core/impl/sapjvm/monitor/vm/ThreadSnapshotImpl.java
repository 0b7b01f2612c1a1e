package com.sap.vmc.core.impl.sapjvm.monitor.vm;

import com.sap.vmc.core.monitor.vm.ThreadAppInfo;
import com.sap.vmc.core.monitor.vm.ThreadIOInfo;
import com.sap.vmc.core.monitor.vm.ThreadMemoryInfo;
import com.sap.vmc.core.monitor.vm.ThreadSnapshot;
import com.sap.vmc.core.monitor.vm.ThreadStateInfo;
import com.sap.vmc.core.monitor.vm.ThreadTimeInfo;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The default implementation of the ThreadSnapshot interface
 * @see ThreadSnapshot
 */
@Deprecated
public class ThreadSnapshotImpl implements ThreadSnapshot {

    /**
     * Reads all thread snapshots from the given input stream
     * @param stream the input stream
     * @return the read thread snapshots
     * @throws IOException
     */
    public static ThreadSnapshotImpl[] readThreadSnapshots(DataInputStream stream) throws IOException {
    	// The count is a 4-byte int read before any snapshot. Zero yields an empty array, and a
    	// negative count makes the allocation throw NegativeArraySizeException.
    	int nrOfThreads = stream.readInt();
    	ThreadSnapshotImpl[] result = new ThreadSnapshotImpl[nrOfThreads];
    	for (int i = 0; i < nrOfThreads; ++i) {
    		// Snapshots are read back to back from one stream, so each must consume exactly its
    		// own bytes. If the data ends early, an EOFException propagates and every snapshot
    		// read so far is dropped.
    		result[i] = new ThreadSnapshotImpl(stream);
    	}
    	return result;
    }

    /**
     * Initializes this ThreadSnapshotImpl from the given stream
     * @param stream the input stream
     * @throws IOException
     */
    ThreadSnapshotImpl(DataInputStream stream) throws IOException {
    	// The id travels as an 8-byte long but is narrowed to int, keeping only the low 32 bits;
    	// for example 4294967297 becomes 1.
    	threadId = (int) stream.readLong();
    	// The sub-records follow wire order: time, memory, state, app, then IO. The field
    	// declarations use a different order, so these calls must not be reordered to match them.
    	timeInfo = new ThreadTimeInfoImpl(stream);
    	memoryInfo = new ThreadMemoryInfoImpl(stream);
    	stateInfo = new ThreadStateInfoImpl(stream);
    	appInfo = new ThreadAppInfoImpl(stream);
    	ioInfo = new ThreadIOInfoImpl(stream);
    }
    
    /* (non-Javadoc)
	 * @see com.sap.vmc.core.monitor.vm.ThreadSnapshot#getNumericalThreadId()
	 */
    public int getNumericalThreadId() {
    	return threadId;
    }
    
    /* (non-Javadoc)
	 * @see com.sap.vmc.core.monitor.vm.ThreadSnapshot#getThreadTimeInfo()
	 */
    public ThreadTimeInfo getThreadTimeInfo() {
    	return timeInfo;
    }
    
    /* (non-Javadoc)
	 * @see com.sap.vmc.core.monitor.vm.ThreadSnapshot#getThreadMemoryInfo()
	 */
    public ThreadMemoryInfo getThreadMemoryInfo() {
    	return memoryInfo;
    }
    
    /* (non-Javadoc)
	 * @see com.sap.vmc.core.monitor.vm.ThreadSnapshot#getThreadIOInfo()
	 */
    public ThreadIOInfo getThreadIOInfo() {
    	return ioInfo;
    }
    
    /* (non-Javadoc)
	 * @see com.sap.vmc.core.monitor.vm.ThreadSnapshot#getThreadStateInfo()
	 */
    public ThreadStateInfo getThreadStateInfo() {
    	return stateInfo;
    }

    /* (non-Javadoc)
	 * @see com.sap.vmc.core.monitor.vm.ThreadSnapshot#getThreadAppInfo()
	 */
    public ThreadAppInfo getThreadAppInfo() {
    	return appInfo;
    }

    
    private final int threadId;
    private final ThreadTimeInfo timeInfo;
    private final ThreadMemoryInfo memoryInfo;
    private final ThreadIOInfo ioInfo;
    private final ThreadStateInfo stateInfo;
    private final ThreadAppInfo appInfo;
}
