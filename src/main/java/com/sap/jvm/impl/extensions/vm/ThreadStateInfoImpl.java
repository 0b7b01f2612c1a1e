/*
 * Decodes a thread's name, state, suspended flag and stack trace from a binary stream for
 * ThreadStateInfo. The state arrives as an int index that convertIndexToThreadState maps to a
 * ThreadState constant. The stack trace is a counted list of frames decoded by readStackTrace,
 * which is public and static and needs no instance.
 */
package com.sap.jvm.impl.extensions.vm;

import com.sap.jvm.monitor.ExtendedStackTraceElement;
import com.sap.jvm.monitor.vm.ThreadState;
import com.sap.jvm.monitor.vm.ThreadStateInfo;

import java.io.DataInputStream;
import java.io.IOException;

public final class ThreadStateInfoImpl implements ThreadStateInfo {
	private final String threadName;
	private final ThreadState threadState;
	private final boolean suspended;
	private final ExtendedStackTraceElement[] stackTrace;
	
    public ThreadStateInfoImpl(DataInputStream stream) throws IOException {
        threadName  = stream.readUTF();
        threadState = convertIndexToThreadState(stream.readInt());
        suspended   = stream.readBoolean();
        stackTrace  = readStackTrace(stream);
    }

    /**
     * Accepts only indices 0 to 3. Any other value, such as 4, throws IllegalArgumentException and
     * so aborts the whole constructor and any snapshot read that called it.
     */
    private static ThreadState convertIndexToThreadState(int index) {
        switch(index) {
            case 0:
                return ThreadState.RUNNING;
            case 1:
                return ThreadState.WAITING_FOR_LOCK;
            case 2:
                return ThreadState.IN_WAIT_WITH_TIMEOUT;
            case 3:
                return ThreadState.IN_WAIT_WITHOUT_TIMEOUT;
            default:
                throw new IllegalArgumentException("Invalid thread state " + index);
        }
    }

    @Override
    public String getThreadName() {
        return threadName;
    }

    @Override
    public ThreadState getThreadState() {
        return threadState;
    }

    @Override
    public boolean isSuspended() {
        return suspended;
    }
    
    @Override
    public ExtendedStackTraceElement[] getStackTrace() {
        return stackTrace;
    }
    
    /** 
     * Reads an element count followed by that many stack trace elements.
     */
    public static ExtendedStackTraceElement[] readStackTrace(DataInputStream stream) throws IOException {
        int nrOfElements = stream.readInt();
        ExtendedStackTraceElement[] result = new ExtendedStackTraceElement[nrOfElements];
        // For each frame the stream holds four UTF strings, two ints and two booleans, in exactly
        // this order.
        for (int i = 0; i < nrOfElements; i++){
            String className  = stream.readUTF();
            String methodName = stream.readUTF();
            // Slashes become dots, so a signature such as (Ljava/lang/String;)V is returned as
            // (Ljava.lang.String;)V.
            String methodSig  = stream.readUTF().replace('/', '.');
            String fileName   = stream.readUTF();
            int lineNr        = stream.readInt();
            int pcOffset      = stream.readInt();
            boolean isNative  = stream.readBoolean();
            boolean isCompiled= stream.readBoolean();

            result[i] = new ExtendedStackTraceElement( className, methodName
                                                     , methodSig, fileName
                                                     , lineNr, pcOffset
                                                     , isNative, isCompiled);
        }
        return result;
    }
}
