package com.sap.jvm.profiling.jit.event;

import com.sap.jvm.profiling.core.type.MethodObject;

/**
 * This event signals that a method was inlined by the compiler. It will be send by the listener as part of
 * a JitEventMethodCompilation, which will include an array of these sub events.
 *
 */
public interface JitSubEventMethodInlined {

    /**
     * The inlined method.
     *
     * @return The inlined method.
     */
    MethodObject getInlinedMethod();

    /**
     * The byte code index in the caller.
     *
     * @return The byte code index.
     */
    char getCallerBci();

    /**
     * The level of nested inlining.
     *
     * @return The level of nested inlining.
     */
    byte getInliningDepth();

}
