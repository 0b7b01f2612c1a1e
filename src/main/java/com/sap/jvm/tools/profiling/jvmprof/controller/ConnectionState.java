package com.sap.jvm.tools.profiling.jvmprof.controller;

import com.sap.jvm.profiling.core.ProfilingTraceType;

/**
 * Class representing an open profiling connection and the currently enabled
 * traces inside.
 */
public final class ConnectionState {

  /**
   * Set by a heartbeat response, or directly when the target has no heartbeat trace; cleared only
   * by profilingDisabled.
   */
  private boolean isProfilingStarted;
  private boolean isTraceStarted;
  private ProfilingTraceType startedTraceType;
  private boolean isMpt;

  public ConnectionState() {
    isProfilingStarted = false;
    isTraceStarted = false;
    startedTraceType = null;
    isMpt = false;
  }

  public boolean isProfilingStarted() {
    return isProfilingStarted;
  }

  public boolean isTraceStarted() {
    return isTraceStarted;
  }

  /**
   * Returns the type of the enabled trace from the connection. If the
   * connection contains no trace null is returned. Only enabled traces are
   * regarded. Also note that this is only for usual traces. You can set a call
   * tree trace and a tracepoint trace at the same time and this method won't
   * return that there is any trace set.
   * 
   * @return The enabled trace or null.
   */
  public ProfilingTraceType getStartedTraceType() {
    return startedTraceType;
  }

  public void profilingStarted() {
    isProfilingStarted = true;
  }

  /**
   * Resets every flag, including any running trace. Used when the connection to the target has
   * closed.
   */
  public void profilingDisabled() {
    isProfilingStarted = false;
    startedTraceType = null;
    isTraceStarted = false;
    isMpt = false;
  }

  /**
   * Only one trace is recorded. A later start replaces the earlier type and MPT flag without
   * checking them.
   */
  public void traceStarted(ProfilingTraceType type, boolean mpt) {
    startedTraceType = type;
    isTraceStarted = true;
    isMpt = mpt;
  }

  /**
   * Clears type and MPT flag together, so isMptEnabled is false whenever no trace type is set.
   */
  public void traceStopped() {
    startedTraceType = null;
    isTraceStarted = false;
    isMpt = false;
  }

  /**
   * Returns true if the trace you find by calling getStartedTraceType is the
   * MPT version.
   * 
   * @return true if the started trace is from MPT, false otherwise.
   */
  public boolean isMptEnabled() {
    return isMpt;
  }
}
