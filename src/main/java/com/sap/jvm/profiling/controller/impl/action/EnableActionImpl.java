/*
 * Action that builds a trace from a spec under the given name and then enables it over the
 * connection.
 */
package com.sap.jvm.profiling.controller.impl.action;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.action.EnableAction;
import com.sap.jvm.profiling.controller.impl.RemoteConnectionHandler;
import com.sap.jvm.profiling.controller.trace.ProfilingTrace;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceSpec;
import com.sap.jvm.profiling.core.Response;

public final class EnableActionImpl extends ActionImpl implements EnableAction {

  private final String traceName;
  private final ProfilingTraceSpec spec;
  /**
   * Null until createTrace runs. doIt dereferences it, so calling doIt first throws a
   * NullPointerException. When assertions are on, the assertion rejects a second createTrace.
   */
  private ProfilingTrace trace;

  public EnableActionImpl(String traceName, ProfilingTraceSpec spec) {
    this.traceName = traceName;
    this.spec = spec;
  }

  @Override
  public String getTraceName() {
    return traceName;
  }

  @Override
  public Response doIt(RemoteConnectionHandler handler) {
    return trace.enable(handler, getCommandFactoryProvider());
  }

  @Override
  public ProfilingTrace createTrace(ProfilingSession session) {
    assert trace == null;
    trace = spec.createTrace(traceName, session);

    return trace;
  }
}
