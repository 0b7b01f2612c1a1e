package com.sap.jdk.ext.process;

import com.sap.jdk.ext.WithJDKExtNativeLib;

import java.io.IOException;

/**
 * This helper class is a wrapper for native functions
 * related to process groups/sessions.
 */
public final class ProcessGroupHelper extends WithJDKExtNativeLib {

    /**
     * Kill a process group by its leader pid.
     * @param leaderPid Pid of the process group leader.
     * @param force If it is <code>true</code>
     *        process group processes are forcibly terminated.
     * @throws IOException If the operation fails.
     * @throws UnsupportedOperationException If the operation is not supported
     *         on the current platform.
     */
    public final static void killProcessGroupForLeader(long leaderPid, boolean force)
                                            throws IOException, UnsupportedOperationException {
        // onWindows is checked before the native call, so on Windows the native function is never
        // reached and callers get UnsupportedOperationException instead.
        if (onWindows) {
            throw new UnsupportedOperationException("Unsupported.");
        }
        // Any non-zero rc counts as failure. The code goes into the IOException message so the
        // native cause can be traced.
        int rc = killProcessGroup0(leaderPid, force);
        if (rc != 0) {
            throw new IOException("Failed to kill process group (" + rc + ")");
        }
    }

    /**
     * groupId receives the leader pid unchanged; no conversion happens on the Java side.
     */
    private static native int killProcessGroup0(long groupId, boolean force);

    /**
     * Only static members exist, and the private constructor keeps the class from being
     * instantiated.
     */
    private ProcessGroupHelper() {
        super();
        //Not-Used.
    }

}
