package com.sap.jvm.profiling.method.event;

import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodObject;

/**
 * This event belongs to the method parameter traceing feature. It indicates
 * that traceing may start for the given method in the given receiver class.
 * <p>
 * There will be one of those events for each combination of method and receiver
 * class the spec matches.
 * 
 */
public interface MethodParameterMethodToTraceEvent extends ProfilingPacket {

    /**
     * This is the method to trace in the given receiver class.
     * If {@link #getDefinitionIndex()} returns -1 this method is not part of any
     * definition.
     * 
     * @return
     */
    public abstract MethodObject getMethod();

    /**
     * Get the receiver class of the method to trace.
     * 
     * @return
     */
    public abstract ClassObject getReceiverClass();

    /**
     * Gets the index of the {@link MethodParametersDefinition} which is
     * associated with the method to trace in the given receiver class.
     * <p>
     * Can be {@code -1} if no definition is applicable.
     * 
     * @return the index of the definition. Can be {@code -1}.
     */
    public abstract int getDefinitionIndex();
}
