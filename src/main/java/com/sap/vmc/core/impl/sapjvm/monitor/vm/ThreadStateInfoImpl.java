package com.sap.vmc.core.impl.sapjvm.monitor.vm;

import com.sap.vmc.core.monitor.ExtendedStackTraceElement;
import com.sap.vmc.core.monitor.vm.ThreadStateInfo;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The default implementation of the ThreadStateInfo interface
 * @see ThreadStateInfo
 */
@Deprecated
public final class ThreadStateInfoImpl implements ThreadStateInfo {

	/**
	 * Initializes a new ThreadStateInfoImpl from the given stream
	 * @param stream the input stream
	 * @throws IOException
	 */
    ThreadStateInfoImpl(DataInputStream stream) throws IOException {
    	// The reads follow the record layout: name, state, suspended flag, then the stack trace.
    	threadName = stream.readUTF();
    	threadState = stream.readInt();
    	suspended = stream.readBoolean();
    	// The schedule count is not part of the record, so this always reports -1.
    	scheduleCount = -1;
    	stackTrace = readStackTrace(stream);
    }

    /* (non-Javadoc)
	 * @see com.sap.vmc.core.monitor.vm.ThreadStateInfo#getThreadName()
	 */
    public String getThreadName() {
    	return threadName;
    }
    
    /* (non-Javadoc)
	 * @see com.sap.vmc.core.monitor.vm.ThreadStateInfo#getThreadState()
	 */
    public int getThreadState() {
    	return threadState;
    }
    
    /* (non-Javadoc)
	 * @see com.sap.vmc.core.monitor.vm.ThreadStateInfo#isSuspended()
	 */
    public boolean isSuspended() {
    	return suspended;
    }
    
    /* (non-Javadoc)
	 * @see com.sap.vmc.core.monitor.vm.ThreadStateInfo#getScheduleCount()
	 */
    public int getScheduleCount() {
    	return scheduleCount;
    }
    
    /* (non-Javadoc)
	 * @see com.sap.vmc.core.monitor.vm.ThreadStateInfo#getStackTrace()
	 */
    public ExtendedStackTraceElement[] getStackTrace() {
    	return stackTrace;
    }
    
	/**
	 * Reads a stack trace from the given stream as it is stored in a thread snapshot
	 * @param stream the input stream
	 * @return the read stack trace
	 * @throws IOException
	 */
    public static ExtendedStackTraceElement[] readStackTrace(DataInputStream stream) throws IOException {
    	// The element count comes first. Zero gives an empty trace, and a negative count throws
    	// NegativeArraySizeException.
    	int nrOfElements = stream.readInt();
    	ExtendedStackTraceElement[] result = new ExtendedStackTraceElement[nrOfElements];
    	for (int i = 0; i < nrOfElements; ++i) {
    		// Each element is eight fields in fixed order: four modified-UTF-8 strings, two ints,
    		// then two booleans.
    		String className = stream.readUTF();
    		String methodName = stream.readUTF();
    		// Slashes in the signature become dots, so "(Ljava/lang/String;)V" turns into
    		// "(Ljava.lang.String;)V". The other strings are kept as read.
    		String methodSig = stream.readUTF().replace('/', '.');
    		String fileName = stream.readUTF();
    		int lineNr = stream.readInt();
    		int pcOffset = stream.readInt();
    		boolean isNative = stream.readBoolean();
    		boolean isCompiled = stream.readBoolean();
    		result[i] = new ExtendedStackTraceElement(className,
    				methodName, methodSig, fileName, lineNr, pcOffset, isNative, isCompiled);
    	}
    	return result;
    }
    
    private final String threadName;
    private final int threadState;
    private final boolean suspended;
    private final int scheduleCount;
    private final ExtendedStackTraceElement[] stackTrace;
}
