package com.sap.jvm.profiling.method.event;

import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodObject;

/**
 * This event is reported when a close match for a method trace point is
 * detected. The response contains the trace point declaration and an indication
 * of why the close match is not exact.
 * 
 */
public interface MethodParameterNearMissEvent extends ProfilingPacket {

    /**
     * Type for method to trace in the same class.
     */
    public static final int METHOD_TO_TRACE = 0;
    /**
     * Type for method calls to private methods in a superclass.
     */
    public static final int PRIVATE_METHOD_IN_SUPER = 1;

    /**
     * The type of the near miss.
     * 
     * @return
     */
    public abstract int getMissType();

    /**
     * The method whose approximation leads to the near miss.
     * 
     * @return
     */
    public abstract MethodObject getMethodObject();

    /**
     * The class whose approximation leads to the near miss.
     * 
     * @return
     */
    public abstract ClassObject getClassObject();

    /**
     * The index of the method trace point specification in the
     * defining profiling session.
     * 
     * @return the spec index
     */
    public abstract int getSpecIndex();

    /**
     * Returns a factor describing how much the rating has to be improved to fit to the current spec.
     * 
     * @return
     */
    public abstract double getMissFactor();
}
