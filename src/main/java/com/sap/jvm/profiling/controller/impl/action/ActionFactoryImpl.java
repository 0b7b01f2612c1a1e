/*
 * Creates the concrete action objects that the controller applies, returning a new instance on
 * every call with no caching or shared state. Most methods pass their arguments straight to the
 * matching constructor, while the thread dump method first bundles its count, period and delay
 * into a ThreadDumpConfiguration.
 */
package com.sap.jvm.profiling.controller.impl.action;

import com.sap.jvm.profiling.controller.action.ActionFactory;
import com.sap.jvm.profiling.controller.action.ClassStatisticDumpAction;
import com.sap.jvm.profiling.controller.action.GcHistoryFileDumpAction;
import com.sap.jvm.profiling.controller.action.HprofDumpAction;
import com.sap.jvm.profiling.controller.action.ResumeAction;
import com.sap.jvm.profiling.controller.action.SnapshotMarkerAction;
import com.sap.jvm.profiling.controller.action.ThreadDumpAction;
import com.sap.jvm.profiling.controller.trace.ProfilingTrace;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceSpec;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.thread.command.ThreadDumpConfiguration;

/**
 * Implementation of {@link ActionFactory}.
 */
public final class ActionFactoryImpl implements ActionFactory {

  /**
   * {@inheritDoc}
   */
  @Override
  public EnableActionImpl getEnableAction(String traceName, ProfilingTraceSpec spec) {
    // The trace itself is created later, when a listener calls createTrace on the returned action
    // before the action runs.
    return new EnableActionImpl(traceName, spec);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public DisableActionImpl getDisableAction(ProfilingTrace trace) {
    // The trace has to be a ProfilingTraceImpl, because ActionListenerImpl casts it before setting
    // its state to DISABLE.
    return new DisableActionImpl(trace);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public FlushActionImpl getFlushAction() {
    return new FlushActionImpl();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ResumeAction getResumeAction() {
    return new ResumeActionImpl();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public SnapshotMarkerAction getSnapshotMarkerAction(ProfilingTraceType traceType, String snapshotName, boolean delta) {
    
    return new SnapshotMarkerActionImpl(traceType, snapshotName, delta);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public HprofDumpAction getHeapDumpAction(String name, boolean includeAddons, boolean ensureIdsForAllObjects,
      boolean forceGc) {
    return new HeapDumpActionImpl(name, includeAddons, ensureIdsForAllObjects, forceGc);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ClassStatisticDumpAction getDumpClassStatisticAction(String name, boolean forceGc) {
    return new ClassStatisticDumpActionImpl(name, forceGc);
  }

  @Override
  public ThreadDumpAction getThreadDumpAction(String name, int number, long period, long delay) {
    // number, period and delay become one ThreadDumpConfiguration, so the action holds a single
    // configuration object.
    return new ThreadDumpActionImpl(name, new ThreadDumpConfiguration(number, period, delay));
  }

  @Override
  public GcHistoryFileDumpAction getGcHistoryFileDumpAction(String name) {
    // The new action builds its dump command from the name right away, in its constructor.
    return new GcHistoryFileDumpActionImpl(name);
  }

}
