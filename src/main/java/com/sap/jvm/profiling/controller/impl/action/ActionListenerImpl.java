/*
 * Keeps the controller's trace set in step with the actions it applies. Enable and dump actions
 * get a new trace added to the set, disable actions only mark their existing trace, and any other
 * kind of action is ignored.
 */
package com.sap.jvm.profiling.controller.impl.action;

import com.sap.jvm.profiling.controller.action.Action;
import com.sap.jvm.profiling.controller.action.DisableAction;
import com.sap.jvm.profiling.controller.action.DumpAction;
import com.sap.jvm.profiling.controller.action.EnableAction;
import com.sap.jvm.profiling.controller.impl.RemoteControllerImpl;
import com.sap.jvm.profiling.controller.impl.trace.ProfilingTraceImpl;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceState;

public final class ActionListenerImpl implements ActionListener {
  private RemoteControllerImpl controller;

  public ActionListenerImpl(RemoteControllerImpl controller) {
    this.controller = controller;
  }

  @Override
  public void actionApplied(Action action) {
    // Checked in this order, so an action that implements more than one of these interfaces is
    // handled only by the first match.
    if (action instanceof EnableAction)
      handleEnableAction((EnableAction) action);
    else if (action instanceof DisableAction)
      handleDisableAction((DisableAction) action);
    else if (action instanceof DumpAction)
      handleDumpAction((DumpAction) action);
  }

  private void handleEnableAction(EnableAction action) {
    // This call gives EnableActionImpl the trace its doIt uses, so it has to happen before the
    // action runs.
    ProfilingTraceImpl trace = (ProfilingTraceImpl) action.createTrace(controller.getProfilingSession());
    trace.setTraceState(ProfilingTraceState.ENABLE);
    controller.getTraceSet().add(trace);
  }

  private void handleDisableAction(DisableAction action) {
    ProfilingTraceImpl trace = (ProfilingTraceImpl) action.getTrace();
    // The trace stays in the set, and only its state changes.
    trace.setTraceState(ProfilingTraceState.DISABLE);
  }

  private void handleDumpAction(DumpAction action) {
    // Dump traces are added without setting a state.
    controller.getTraceSet().add((ProfilingTraceImpl) action.create(controller.getProfilingSession()));
  }
}
