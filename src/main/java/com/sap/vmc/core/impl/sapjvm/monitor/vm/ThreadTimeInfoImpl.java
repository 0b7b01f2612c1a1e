package com.sap.vmc.core.impl.sapjvm.monitor.vm;

import com.sap.vmc.core.monitor.vm.ThreadTimeInfo;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The default implementation of the ThreadTimeInfo interface
 * @see ThreadTimeInfo
 */
@Deprecated
public class ThreadTimeInfoImpl implements ThreadTimeInfo {

	/**
	 * Initializes the thread time information from the given stream
	 * @param stream the input stream
	 * @throws IOException
	 */
    ThreadTimeInfoImpl(DataInputStream stream) throws IOException {
    	// The record holds three 8-byte longs, in the order CPU, system, user.
    	cpuTime = stream.readLong();
    	systemTime = stream.readLong();
    	userTime = stream.readLong();
        // Processing time is not in the record, so it always equals the CPU time.
        processingTime = cpuTime;
    }

	/* (non-Javadoc)
	 * @see com.sap.vmc.core.monitor.vm.ThreadTimeInfo#getCpuTime()
	 */
	public long getCpuTime() {
		return cpuTime;
	}

    /* (non-Javadoc)
	 * @see com.sap.vmc.core.monitor.vm.ThreadTimeInfo#getSystemTime()
	 */
    public long getSystemTime() {
        return systemTime;
    }
    
    /* (non-Javadoc)
	 * @see com.sap.vmc.core.monitor.vm.ThreadTimeInfo#getUserTime()
	 */
    public long getUserTime() {
        return userTime;
    }
    
    /* (non-Javadoc)
	 * @see com.sap.vmc.core.monitor.vm.ThreadTimeInfo#getProcessingTime()
	 */
    public long getProcessingTime() {
        return processingTime;
    }
    
    private final long cpuTime;
    private final long systemTime;
    private final long userTime;
    private final long processingTime;
}
