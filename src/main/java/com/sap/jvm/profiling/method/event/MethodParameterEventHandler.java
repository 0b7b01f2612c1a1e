/*
 * Receives the results of method parameter tracing through six overloaded handle methods, covering
 * two enable/disable responses and four event types; Java picks the overload from the argument's
 * static type at the call site.
 */
package com.sap.jvm.profiling.method.event;

import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.method.response.DisableMethodParameterTraceResponse;
import com.sap.jvm.profiling.method.response.EnableMethodParameterTraceResponse;

import java.io.IOException;
import java.util.ArrayList;

public interface MethodParameterEventHandler {
    public void handle(EnableMethodParameterTraceResponse resp);

    public void handle(DisableMethodParameterTraceResponse resp);

    public void handle(MethodParameterEntryEvent event);

    public void handle(MethodParameterExitEvent event);

    public void handle(MethodParameterNearMissEvent event);

    public void handle(MethodParameterApplyErrorEvent event);

    /**
     * Paired with the method below, which builds an ArrayList of Parameter for one given entry
     * event and declares IOException, so callers must handle that failure.
     */
    public boolean providesReturnValuesInEntryEvents();

    public ArrayList<Parameter> getReturnValuesForEntryEvent(MethodParameterEntryEvent evt) throws IOException;
}
