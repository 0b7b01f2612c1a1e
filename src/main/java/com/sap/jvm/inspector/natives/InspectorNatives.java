package com.sap.jvm.inspector.natives;

import com.sap.jvm.inspector.InspectorInfo;

/**
 * This class provides access to functionality implemented in inspector
 * 
 * @deprecated Use {@link com.sap.jvm.inspector.InspectorInfo} instead
 */
@Deprecated
public class InspectorNatives {
    
    /**
     * Returns the creation time of the process with the given pid, as reported by
     * {@link com.sap.jvm.inspector.InspectorInfo#getCreationTimeOfProcess(int)}.
     * @param pid the pid of the process (should be a java process)
     * @return The creation time of the process with the given pid.
     */
    public static long getCreationTimeOfProcess(int pid){
        // Pure delegation. The pid is passed on unchecked, so any validation or failure handling
        // happens in InspectorInfo.
        return InspectorInfo.getCreationTimeOfProcess(pid);
    }

    public static int getOwnProcessId() {
        return InspectorInfo.getOwnProcessId();
    }

    public static int getCpuCount() {
        return InspectorInfo.getCpuCount();
    }

    public static boolean couldElevate() {
        return InspectorInfo.couldElevate();
    }

    public static String getProfilingServerIdentifier(int pid) {
        return InspectorInfo.getProfilingServerIdentifier(pid);
    }

    public static synchronized void initLocalMonitorBoards(Class monitorBoardClass) {
        InspectorInfo.initLocalMonitorBoards(monitorBoardClass);
    }

    public static synchronized Object[] getListOfVisibleMonitorBoards() {
        return InspectorInfo.getListOfVisibleMonitorBoards();
    }
}
