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

/**
 * Top-level controller for one profiling session; it hands out resource and snapshot controllers
 * and holds the listeners registered on it.
 */
public interface Controller {

  /**
   * ControllerFactoryImpl finds controllers by equals on this ID, so it must be non-null and
   * unique among the controllers it tracks.
   */
  public String getId();
  public void setId(String id);
  
  public ModelController getModelController();
  
  public void registerErrorHandler(ErrorHandler errorHandler);
  
  public void registerTraceListener(TraceListener listener);
  
  public void removeTraceListener(TraceListener listener);
  
  public void registerSnapshotListener(SnapshotListener listener);
  
  public void removeSnapshotListener(SnapshotListener listener);

  public ProfilingSession getProfilingSession();

  /**
   * Returns the reader or <tt>null</tt> if no reader exist. 
   * 
   * @return the reader
   */
  public ProfilingReader getReader();

  /**
   * Returns information related to a heart beat 
   * if a connection to a profiling capable JVM exist.
   * 
   * @return agent information or <tt>null</tt>
   */
  public HeartBeatInfo getHeartBeatInfo();

  public AlertsInfo getAlertsInfo();

  public ResourceController[] getResourceController() throws IOException;
  
  public SnapshotController[] getSnapshotResourceController() throws IOException;

  public SnapshotController<?> getSnapshotController(Snapshot snapshot);
  
  public AlertsController getAlertsResourceController(boolean open) throws IOException;
  
  /**
   * After close the controller should be reported to its factory so it is no longer found by ID.
   */
  public void close(boolean clearDirectories);
  /**
   * Returns the properties which are defined for this controller.
   * 
   * @return the properties
   */
  public Properties getProperties();
  
}
