/*
 * Reads a thread's name, state, suspension flag and stack trace from a DiagBufReader and exposes
 * them as a ThreadStateInfo. The constructor reads these in stream order inside a ThreadStateInfo
 * node and converts the state from an integer index. It hands the stack trace to readStackTrace,
 * which is public and static and so can also be used on its own.
 */
package com.sap.jvm.impl.monitor.vm;

import com.sap.jvm.monitor.ExtendedStackTraceElement;
import com.sap.jvm.monitor.vm.ThreadState;
import com.sap.jvm.monitor.vm.ThreadStateInfo;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

public final class ThreadStateInfoImpl implements ThreadStateInfo {

    private final String threadName;

    private final ThreadState threadState;

    private final boolean suspended;

    private final ExtendedStackTraceElement[] stackTrace;

    ThreadStateInfoImpl(DiagBufReader reader) throws IOException {
        reader.readNodeStart("ThreadStateInfo");
        this.threadName = reader.readString();
        this.threadState = convertIndexToThreadState(reader.readInt());
        this.suspended = reader.readBoolean();
        this.stackTrace = readStackTrace(reader);
        reader.readNodeEnd("ThreadStateInfo");
    }

    /**
     * Indexes 0 to 3 map to the four states; any other index throws IllegalArgumentException,
     * which aborts the constructor and so the whole read.
     */
    private static ThreadState convertIndexToThreadState(int index) {
        switch (index) {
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

    public String getThreadName() {
        return this.threadName;
    }

    public ThreadState getThreadState() {
        return this.threadState;
    }

    @Override
    public boolean isSuspended() {
        return this.suspended;
    }
    
    public ExtendedStackTraceElement[] getStackTrace() {
        // The stored array itself is returned, not a copy.
        return this.stackTrace;
    }

    /**
     * Reads and imports the stackTrace.
     * 
     * @return The imported stackTrace.
     * @throws IOException
     */
    public static ExtendedStackTraceElement[] readStackTrace(DiagBufReader reader)
            throws IOException {
        // The node count is divided by 8, one per value of a frame (four strings, two ints and two
        // booleans), so a count of 16 gives two frames.
        int nrOfElements = reader.readNodeStart("StackTrace") / 8;
        ExtendedStackTraceElement[] result;
        result = new ExtendedStackTraceElement[nrOfElements];

        for (int i = 0; i < nrOfElements; i++) {
            String className = reader.readString();
            String methodName = reader.readString();
            // Slashes in the signature become dots, so a/b/C inside it turns into a.b.C.
            String methodSig = reader.readString().replace('/', '.');
            String fileName = reader.readString();
            int lineNr = reader.readInt();
            int pcOffset = reader.readInt();
            boolean isNative = reader.readBoolean();
            boolean isCompiled = reader.readBoolean();

            result[i] = new ExtendedStackTraceElement(className, methodName,
                    methodSig, fileName, lineNr, pcOffset, isNative,
                    isCompiled);
        }
        reader.readNodeEnd("StackTrace");
        return result;
    }

}
