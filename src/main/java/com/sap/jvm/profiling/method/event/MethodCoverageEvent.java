package com.sap.jvm.profiling.method.event;

import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.type.MethodObject;

/**
 * Event providing information of a method that has been executed so that code
 * coverage can be calculated.
 * 
 */
public interface MethodCoverageEvent extends ProfilingPacket {
    /**
     * @return MethodObject which has been invoked in some thread.
     */
    public abstract MethodObject getMethodObject();
}
