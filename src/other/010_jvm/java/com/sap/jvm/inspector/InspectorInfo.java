package com.sap.jvm.inspector;

/**
 * Provides some useful native helper functions.
 * 
 */
public class InspectorInfo extends WithInspectorNativeLib {

    /**
     * Retrieve number of virtual CPUs on this machine
     * 
     * @return Number of virtual CPUs
     */
    public static native int getCpuCount();

    /**
     * Retrieve own process id.
     * 
     * @return Own process id
     */
    public static native int getOwnProcessId();
    
    /**
     * Check whether process with given P-I-D is alive.
     * 
     * @param pid P-I-D to check
     * @return state of the process
     */
    public static native int isProcessAlive(int pid);

    /**
     * Checks whether inspector is running with elevated privileges.
     * 
     * @return True if inspector is running with elevated privileges, false
     *         otherwise
     */
    public static native boolean couldElevate();


    /**
     * Return the creation time of the process as reported by the operating system.
     * 
     * @param pid P-I-D of the process
     * @return Creation time of the process
     */
    public native static long getCreationTimeOfProcess(int pid); 
    
    /**
     * Checks which profiling server of the given process can be attached.
     * 
     * @param pid P-I-D to check
     * @return kind of attachable profiling server
     */
    public static native short isFileSocketServerAttachable(int pid);

    /**
     * Determine if external profiling server can be connected.
     * 
     * @param pid p-i-d
     * @return profiling server identifier or NULL if not available
     */
    public static native String getProfilingServerIdentifier(int pid);
}
