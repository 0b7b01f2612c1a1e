/*
 * Contract for one profiling controller. It has a settable id and holds a session, a reader, a
 * model controller, heartbeat and alerts info, and properties. Callers attach error handlers and
 * trace and snapshot listeners to it. Resource and snapshot controller arrays are fetched on
 * demand and may throw IOException. FileController and RemoteController extend it for file-based
 * and socket or debugging sources.
 */
package com.sap.jvm.profiling.controller;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.model.AlertsInfo;
import com.sap.jvm.profiling.controller.model.HeartBeatInfo;
import com.sap.jvm.profiling.controller.model.ModelController;
import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.controller.trace.TraceListener;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.snapshot.Snapshot;

import java.io.IOException;
import java.util.Properties;

public interface Controller {
  
  public String getId();
  
  void setId(String id);
  
  public ModelController getModelController();
  
  public void registerErrorHandler(ErrorHandler handler);
  
  public void registerTraceListener(TraceListener listener);
  
  public void removeTraceListener(TraceListener listener);
  
  /**
   * Trace and snapshot listeners come in register/remove pairs, but error handlers can only be
   * registered here.
   */
  public void registerSnapshotListener(SnapshotListener listener);
  
  public void removeSnapshotListener(SnapshotListener listener);
  
  public ProfilingSession getProfilingSession();
  
  public ProfilingReader getReader();
  
  HeartBeatInfo getHeartBeatInfo();
  
  AlertsInfo getAlertsInfo();
  
  public ResourceController<?>[] getResourceController() throws IOException;
  
  public SnapshotController<?, ?>[] getSnapshotResourceController() throws IOException;
  
  /**
   * Lookup for a single Snapshot declares no IOException, unlike the array getters around it.
   */
  public SnapshotController<?, ?> getSnapshotController(Snapshot snapshot);
  
  /**
   * The acknowledged flag selects which alerts controller comes back, and building it may throw
   * IOException.
   */
  public AlertsController<?> getAlertsResourceController(boolean acknowledged) throws IOException;
  
  /**
   * The flag decides whether a container-closed event is passed on as part of closing.
   */
  public void close(final boolean forwardContainerClosedEvent);
  
  public Properties getProperties();

}
