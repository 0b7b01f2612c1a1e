/*
 * Each create method returns a new request of one kind; most take no argument, while exception,
 * step, breakpoint and watchpoint requests are bound to a type, thread, location or field when
 * created.
 */
package com.sap.jvm.jdi.request;

import com.sap.jvm.jdi.Field;
import com.sap.jvm.jdi.Location;
import com.sap.jvm.jdi.Mirror;
import com.sap.jvm.jdi.ReferenceType;
import com.sap.jvm.jdi.ThreadReference;

/**
 * Creates and deletes the event requests of one VM.
 */
public interface EventRequestManager extends Mirror
{
    public ClassPrepareRequest createClassPrepareRequest();
    public ThreadStartRequest createThreadStartRequest();
    public ThreadDeathRequest createThreadDeathRequest();
    public ExceptionRequest createExceptionRequest(ReferenceType refType, boolean notifyCaught, boolean notifyUncaught);
    public MethodEntryRequest createMethodEntryRequest();
    public MethodExitRequest createMethodExitRequest();
    /**
     * size and depth take the StepRequest STEP_ constants, e.g. STEP_LINE and STEP_OVER.
     */
    public StepRequest createStepRequest(ThreadReference thread, int size, int depth);
    public BreakpointRequest createBreakpointRequest(Location location);
    public AccessWatchpointRequest createAccessWatchpointRequest(Field field);
    public ModificationWatchpointRequest createModificationWatchpointRequest(Field field);
}
