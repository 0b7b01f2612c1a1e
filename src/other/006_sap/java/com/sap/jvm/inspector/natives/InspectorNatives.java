/*
 * Exposes native inspector queries as static methods: process liveness and ids, creation times,
 * CPU count, monitor boards, file socket attachability and elevation. Each public method first
 * calls a permission check, and both checks are empty now. It then forwards its argument to a
 * private native method with a 0 suffix. The native library is loaded by the static initializer of
 * the superclass WithNativeLib, which runs before this class initializes. Both monitor-board
 * natives are static synchronized, so they serialize on the InspectorNatives class lock.
 */
package com.sap.jvm.inspector.natives;

public class InspectorNatives extends WithNativeLib
{
    
    public static Object[] getListOfVisibleMonitorBoards()
    {
        checkReadPermission();
        return InspectorNatives.getListOfVisibleMonitorBoards0();
    }

    private static synchronized native Object[] getListOfVisibleMonitorBoards0();
    


    /**
     * Both this wrapper and its native lock the same class monitor, so the call into the native
     * just reenters the lock it already holds.
     */
    public static synchronized void initLocalMonitorBoards(Class monitorBoardClass)
    {
        checkExecutePermission();
        InspectorNatives.initLocalMonitorBoards0(monitorBoardClass);
    }

    private static synchronized native void initLocalMonitorBoards0(Class monitorBoardClass);
    
    
    /**
     * The native result is passed through as an int code rather than a boolean.
     */
    public static int isProcessAlive(int processID)
    {
        checkReadPermission();
        return InspectorNatives.isProcessAlive0(processID);
    }
    private static native int isProcessAlive0(int processID);
    
    
    public static int getOwnProcessId()
    {
        checkReadPermission();
        return InspectorNatives.getOwnProcessId0();
    }
    private static native int getOwnProcessId0();
    


    public static String getProfilingServerIdentifier(int pid)
    {
        checkReadPermission();
        return InspectorNatives.getProfilingServerIdentifier0(pid);
    }

    private static native String getProfilingServerIdentifier0(int pid);
    

    
    public static int getCpuCount()
    {
    	checkReadPermission();
        return InspectorNatives.getCpuCount0();
    }
    private static native int getCpuCount0();
    
    public static long getCreationTimeOfProcess(int pid)
    {
        checkReadPermission();
        return InspectorNatives.getCreationTimeOfProcess0(pid);
    }
    private static native long getCreationTimeOfProcess0(int pid);

    
    /**
     * Passes the native short status code through unchanged.
     */
    public static short isFileSocketServerAttachable(int pid)
    {
        checkReadPermission();
        return InspectorNatives.isFileSocketServerAttachable0(pid);
    }
    
    private static native short isFileSocketServerAttachable0(int pid);
    
    private static native boolean couldElevate0();
    
    public static boolean couldElevate()
	{
    	checkReadPermission();
    	return couldElevate0();
	}
    
    

    /**
     * Called first by each public method except initLocalMonitorBoards; its body is empty, so no
     * check takes place.
     */
    private final static void checkReadPermission() 
    { 
        // for now, permissions are not necessary
    }

    private final static void checkExecutePermission()
    {
        // for now, permissions are not necessary
    }

}
