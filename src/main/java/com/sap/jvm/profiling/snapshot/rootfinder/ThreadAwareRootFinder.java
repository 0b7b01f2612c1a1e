/*
 * Lets a root finder be given the thread and the profiling session it works on.
 */
package com.sap.jvm.profiling.snapshot.rootfinder;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.ThreadInfo;

public interface ThreadAwareRootFinder {
    
    void setThreadInfo(ThreadInfo threadInfo);
    void setSession(ProfilingSession session);

}
