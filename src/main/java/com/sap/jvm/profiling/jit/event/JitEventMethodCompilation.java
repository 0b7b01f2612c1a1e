package com.sap.jvm.profiling.jit.event;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.UTF8String;

/**
 * This event signals that a method was compiled by the Just In Time (JIT) compiler. It includes all events which
 * occurred during compilation, e.g. which methods were inlined, compilation times, number of compilations.
 *
 */
public interface JitEventMethodCompilation extends JitEvent {

    /**
     * Returns details of the compiled method.
     *
     * @return JVMTI method information.
     */
    MethodObject getMethod();

    /**
     * Returns the compiler task index. It will be used to match this compilation event to other JIT events.
     *
     * @return The compiler task index.
     */
    int getCompileId();

    /**
     * Returns the listener detected bytecode index of the code of the compiled method.
     *
     * @return The entry point for compilation as byte code index.
     */
    int getEntryBci();

    /**
     * True if the method is compiled on stack.
     *
     * @return True if the method is compiled on stack.
     */
    boolean isOSR();

    /**
     * True if the compilation failed.
     *
     * @return True if the compilation failed.
     */
    boolean compilationFailed();

    /**
     * Returns the compilation failed message. NULL if the compilation did not fail.
     *
     * @return The compilation failure message.
     */
    UTF8String getFailureMsg();

    /**
     * Returns the compilation failed message of the compile environment. NULL if the compilation did not fail.
     *
     * @return The compilation failure message of the compile environment.
     */
    UTF8String getCiEnvFailureMsg();

    /**
     * Returns the level of compilation. -1 - you should know from other events what this number means.
     *
     * @return The compilation level.
     */
    int getCompilationLevel();

    /**
     * Returns data about JIT inlining events, that happened during this compilation. This array
     * can be null, in this case nothing was inline during compilation.
     *
     * @return Data about JIT inlining event.
     */
    JitSubEventMethodInlined[] getInliningEvents();
}
