/*
 * Declares one overloaded handle method per alert event or command response type, so a single
 * object can receive every kind of alert traffic. Java picks the overload from the argument's
 * compile-time type, so callers must hold the specific interface type. A reference typed only as
 * AlertEventBase matches no overload and will not compile. An object implementing two of these
 * interfaces makes the call ambiguous.
 */
package com.sap.jvm.profiling.alert.event;

import com.sap.jvm.profiling.alert.response.DisableAlertResponse;
import com.sap.jvm.profiling.alert.response.EnableAlertResponse;

/**
 * Handler interface for JVM alert events.
 * 
 */

public interface AlertEventHandler {
  
  /**
   * The alert kind comes from getAlertType() rather than the Java type, for example 1 for
   * OUT_OF_MEMORY.
   */
  public void handle(StorableAlert alert);
  
  public void handle(ErrorEvent event);
  
  public void handle(OutOfMemoryEvent event);
  
  /**
   * SpuriousWackupEvent extends TraceEventBase, so it carries a message, not exception classes and
   * causes.
   */
  public void handle(SpuriousWackupEvent event);
  
  public void handle(StackoverflowEvent event);
  
  public void handle(ThreadStopEvent event);
  
  /**
   * Replies to enable and disable commands reach the same handler as events.
   */
  public void handle(EnableAlertResponse response);
  
  public void handle(DisableAlertResponse response);
  
  public void handle(TraceEventError event);

  public void handle(TraceEventInformation event);

  public void handle(TraceEventWarning event);

  public void handle(StartProfilingEvent event);

  public void handle(StopProfilingEvent event);

  public void handle(StartDebuggingEvent event);

  public void handle(StopDebuggingEvent event);
  
  public void handle(StartAllocationAnalysisEvent event);

  public void handle(StartClassStatisticAnalysisEvent event);

  public void handle(StartFileAnalysisEvent event);
  
  public void handle(StartGarbageCollectionAnalysisEvent event);
  
  public void handle(StartHeapDumpAnalysisEvent event);
  
  public void handle(StartMethodParameterAnalysisEvent event);

  public void handle(StartNetworkIoAnalysisEvent event);

  public void handle(StartPerformanceHotspotAnalysisEvent event);

  public void handle(StartSynchronizationAnalysisEvent event);

  public void handle(StopAllocationAnalysisEvent event);

  public void handle(StopClassStatisticAnalysisEvent event);

  public void handle(StopFileAnalysisEvent event);
  
  public void handle(StopGarbageCollectionAnalysisEvent event);
  
  public void handle(StopHeapDumpAnalysisEvent event);
  
  public void handle(StopMethodParameterAnalysisEvent event);

  public void handle(StopNetworkIoAnalysisEvent event);

  public void handle(StopPerformanceHotspotAnalysisEvent event);

  public void handle(StopSynchronizationAnalysisEvent event);

}
