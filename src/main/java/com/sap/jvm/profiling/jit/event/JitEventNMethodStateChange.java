package com.sap.jvm.profiling.jit.event;

import com.sap.jvm.profiling.core.type.MethodObject;

/**
 * This event signals that the state of an nmethod changed.
 *
 */
public interface JitEventNMethodStateChange {

    /**
     * Returns details of the method.
     *
     * @return JVMTI Method information.
     */
    MethodObject getMethod();

    /**
     * Returns the new state of the nmethod.
     *
     * @return The new state of the nmethod.
     */
    NMethodState getNewState();

    /**
     * Returns the compiler task index of the compiled method.
     *
     * @return The compiler task index.
     */
    int getCompileId();

    /**
     * Returns the JIT event that signaled the compilation of this method.
     *
     * @return The JIT event that signaled the compilation of this method.
     */
    JitEventMethodCompilation getCompilationEvent();
}
