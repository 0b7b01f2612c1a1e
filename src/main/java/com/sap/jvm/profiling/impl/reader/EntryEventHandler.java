/*
 * Dispatches method parameter entry events in two stages. First, the handlers that report
 * providing return values for entry events are asked for return values, and any non-empty list
 * they give replaces the return values in the event's parameters. Then every handler, including
 * those, receives the event. The modifier subset is fixed once in the constructor, so later
 * changes to a handler's flag are not seen.
 */
package com.sap.jvm.profiling.impl.reader;

import com.sap.jvm.profiling.impl.method.parameters.MethodParametersImpl;
import com.sap.jvm.profiling.method.event.MethodParameterEntryEvent;
import com.sap.jvm.profiling.method.event.MethodParameterEventHandler;
import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Calls correctly the 
 * {@link com.sap.jvm.profiling.method.event.MethodParameterEventHandler#getReturnValuesForEntryEvent(MethodParameterEntryEvent) MethodParameterReturnValuesGenerators} and the 
 * {@link com.sap.jvm.profiling.method.event.MethodParameterEventHandler#handle(com.sap.jvm.profiling.method.event.MethodParameterEvent) MethodParameterEventHandlers}.
 */
public class EntryEventHandler {
    private final MethodParameterEventHandler[] handlers;
    private final MethodParameterEventHandler[] modifiers;
    
    public EntryEventHandler(MethodParameterEventHandler[] handlers) {
        this.handlers = handlers.clone();
        // The array is walked twice: the first pass counts matching handlers so modifiers is sized
        // exactly, and the second fills it in the original order. For example, flags false, true,
        // true give a two-slot array holding the second and third handler.
        int nrOfModifiers = 0;
        for (MethodParameterEventHandler handler : handlers) {
            if (handler.providesReturnValuesInEntryEvents()) {
                nrOfModifiers++;
            }
        }
        this.modifiers = new MethodParameterEventHandler[nrOfModifiers];
        nrOfModifiers = 0;
        for (MethodParameterEventHandler handler : handlers) {
            if (handler.providesReturnValuesInEntryEvents()) {
                modifiers[nrOfModifiers] = handler;
                nrOfModifiers++;
            }
        }
    }
    
    public void handle(MethodParameterEntryEvent event) {
        for (MethodParameterEventHandler modifier : modifiers) {
            try {
                ArrayList<Parameter> returnValues = modifier.getReturnValuesForEntryEvent(event);
                // Null or empty results leave the current values. When several modifiers return
                // values, each replacement overwrites the previous one, so the last wins. The cast
                // requires the event's parameters to be a MethodParametersImpl.
                if (returnValues != null && !returnValues.isEmpty()) {
                    MethodParametersImpl parameters = (MethodParametersImpl) event.getParameters();
                    parameters.replaceReturnValues(returnValues);
                }
            } catch (final IOException e) {
                Trace.error(e, () -> "Error when getting return values from " + modifier + ".");
                // Wrapping the exception aborts the whole dispatch, so no further modifier and no
                // handler sees the event.
                throw new RuntimeException(e);
            }
        }
        for (MethodParameterEventHandler handler : handlers) {
            handler.handle(event);
        }
    }
}
