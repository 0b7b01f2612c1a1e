package com.sap.jvm.profiling.snapshot.mpt;

import com.sap.jvm.profiling.method.event.MethodParameterMethodToTraceEvent;
import com.sap.jvm.profiling.method.response.MethodParameterSpec;

import java.util.List;

/**
 * Base data of a method parameter trace: the parameter specs
 * and the traced methods.
 *
 * 
 */
public interface MethodParameterSnapshotBase {

    /**
     * Returns the method parameter specs sorted in the order the
     * corresponding parameter expressions have been provided
     * by the user. Note that different parameter expressions could have been normalized
     * to the same parameter spec.
     *
     * @return the method parameter specs sorted in the order the
     * corresponding parameter expressions have been provided
     * by the user
     */
    List<MethodParameterSpec> getParameterSpecs();


    /**
     * Returns the descriptions for the methods on which the
     * method parameter traces have been applied.

     * @return the descriptions for the methods on which the
     * method parameter traces have been applied
     */
    List<MethodParameterMethodToTraceEvent> getMethodsToTrace();
}
