package com.sap.jvm.debugging;

import com.sap.jvm.debugging.breakpoints.ExceptionBreakpoint;
import com.sap.jvm.debugging.breakpoints.LineBreakpoint;
import com.sap.jvm.debugging.breakpoints.MethodBciBreakpoint;
import com.sap.jvm.debugging.breakpoints.MethodEntryBreakpoint;
import com.sap.jvm.debugging.breakpoints.MethodExitBreakpoint;
import com.sap.jvm.debugging.breakpoints.MethodLineBreakpoint;
import com.sap.jvm.debugging.breakpoints.TypeLineBreakpoint;
import com.sap.jvm.debugging.breakpoints.WatchPoint;
import com.sap.jvm.debugging.decompiler.AnnotatedPrintStream;
import com.sap.jvm.debugging.types.ClassHandle;

import java.util.Map;

/**
 * A debugging session attached to one JVM, obtained from DebuggerFactory.connect; it creates
 * breakpoints and controls and inspects the VM.
 */
public interface Debugger {

    void start();

    /**
     * Disconnect the debugger and close the connection to the JVM.
     */
    void disconnect();

    /**
     * Resume all threads.
     */
    void resumeAll();

    /**
     * Suspend all threads.
     */
    void suspendAll();

    /**
     * Exit the VM.
     * @param exitCode The exitcode for the process
     */
    void exitVm(int exitCode);

    /**
     * Each breakpoint factory returns an object that reports its creation arguments back through
     * its getters, here getMethodSpec.
     */
    MethodEntryBreakpoint createMethodEntryBreakpoint(String methodSpec);

    MethodExitBreakpoint createMethodExitBreakpoint(String methodSpec);

    /**
     * lineNr and relative are returned unchanged by MethodLineBreakpoint.lineNr() and
     * isRelative().
     */
    MethodLineBreakpoint createMethodLineBreakpoint(String methodSpec, int lineNr, boolean relative);

    /**
     * The index is an int here, while BreakpointLocation holds code indexes as long.
     */
    MethodBciBreakpoint createMethodBciBreakpoint(String methodSpec, int byteCodeIndex);

    /**
     * Creates a new exception breakpoint for the given specifier, breaking on caught and uncaught exceptions
     * according to the given flags.
     * @param exceptionSpec exception specifier
     * @param caught if true, breaks when the exception is caught.
     * @param uncaught if true, breaks when the exception is uncaught.
     * @param includeSubtypes if true, also breaks at subtypes of the specified exception.
     * @return a new settable breakpoint instance
     */
    ExceptionBreakpoint createExceptionBreakpoint(String exceptionSpec, boolean caught, boolean uncaught, boolean includeSubtypes);

    /**
     * Creates a new watch point for the given class and field, breaking on field access and modification
     * according to the given flags.
     * @param className the class declaring the field
     * @param fieldSpec the field specifier
     * @param access if true, breaks when the field is read.
     * @param modification if true, breaks when the field is set.
     * @return a new settable watch point instance
     */
    WatchPoint createWatchPoint(String className, String fieldSpec, boolean access, boolean modification);

    /**
     * @param  className  If not null, matching will be against the class name, not the file name.
     */
    LineBreakpoint createLineBreakpoint(String filename, int lineNr, String className);

    /**
     * Creates a new line breakpoint in the classes matching the given class name.
     */
    TypeLineBreakpoint createTypeLineBreakpoint(int lineNr, String className);

    /**
     * A session-wide switch, kept apart from each breakpoint's own setEnabled state.
     */
    void setSkipAllBreakpoints(boolean skip);

    /**
     * Starts a hot code replacement. Replaces the definition of one or more loaded classes in a VM.
     * @param classBytes
     * A map from class names to a byte array containing the new class definitions.
     */
    String redefineClasses(Map<String, byte[]> classBytes);

    /**
     * Returns the byte-code disassembly view for the given class.
     * @param classHandle the handle for the class to get the disassembly for
     */
    AnnotatedPrintStream getDisassembly(ClassHandle classHandle);

    /**
     * Returns the byte-code disassembly view for the given method.
     * @param className the name of the class declaring the method
     * @param methodId the id of the method to get the disassembly for
     */
    AnnotatedPrintStream getDisassembly(String className, long methodId);

    /**
     * Returns the decompiled code for the given class.
     * @param classHandle the handle for the class to get the decompiled code for
     */
    AnnotatedPrintStream getDecompiledCode(ClassHandle classHandle);

    /**
     * Returns the decompiled code for the given method.
     * @param className the name of the class declaring the method
     * @param methodId the id of the method to get the decompiled code for
     */
    AnnotatedPrintStream getDecompiledCode(String className, long methodId);

    /**
     * Creates a new instance of {@link AnnotatedPrintStream}.
     */
    AnnotatedPrintStream createStream(String name, long id);

    /**
     * Sets whether method return values are shown as variables, which of them are left out, and
     * the regular expressions of the methods whose return values are never shown.
     */
    void setReturnValuesAsVariables(boolean enabled, boolean ignoreLocalVarStored, boolean ignoreParam, boolean ignoreThis, String[] methodsToIgnore);

    boolean includeReturnValues();

    boolean ignoreReturnValuesStoredInLocalVars();

    boolean ignoreReturnValuesUsedAsParameter();

    boolean ignoreReturnValuesUsedAsReceiver();

    /** @return false if the method's return value is not to be shown */
    boolean shouldShowReturnValue(String method);
}
