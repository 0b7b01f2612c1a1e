/*
 * Turns alert events from a profiled VM into timestamped annotations in one
 * LineGraphAnnotationSet. Exception-carrying events go through addAlert, trace events through
 * addTraceAlert with a fixed severity, and storable alerts are sorted by their numeric severity.
 * Profiling and debugging start events become open annotations kept in two lists, and the matching
 * stop event sets their end value and removes them from the list. Every timestamp is made relative
 * to the heartbeat start time. Static helpers pick an icon and a short message for an annotation
 * or event, and many handlers add nothing.
 */
package com.sap.jvm.profiling.ui.widgets.configuration;

import com.sap.jvm.profiling.alert.event.AlertEventBase;
import com.sap.jvm.profiling.alert.event.AlertEventHandler;
import com.sap.jvm.profiling.alert.event.AlertEventWithExceptionStack;
import com.sap.jvm.profiling.alert.event.ErrorEvent;
import com.sap.jvm.profiling.alert.event.OutOfMemoryEvent;
import com.sap.jvm.profiling.alert.event.SpuriousWackupEvent;
import com.sap.jvm.profiling.alert.event.StackoverflowEvent;
import com.sap.jvm.profiling.alert.event.StartAllocationAnalysisEvent;
import com.sap.jvm.profiling.alert.event.StartClassStatisticAnalysisEvent;
import com.sap.jvm.profiling.alert.event.StartDebuggingEvent;
import com.sap.jvm.profiling.alert.event.StartFileAnalysisEvent;
import com.sap.jvm.profiling.alert.event.StartGarbageCollectionAnalysisEvent;
import com.sap.jvm.profiling.alert.event.StartHeapDumpAnalysisEvent;
import com.sap.jvm.profiling.alert.event.StartMethodParameterAnalysisEvent;
import com.sap.jvm.profiling.alert.event.StartNetworkIoAnalysisEvent;
import com.sap.jvm.profiling.alert.event.StartPerformanceHotspotAnalysisEvent;
import com.sap.jvm.profiling.alert.event.StartProfilingEvent;
import com.sap.jvm.profiling.alert.event.StartSynchronizationAnalysisEvent;
import com.sap.jvm.profiling.alert.event.StopAllocationAnalysisEvent;
import com.sap.jvm.profiling.alert.event.StopClassStatisticAnalysisEvent;
import com.sap.jvm.profiling.alert.event.StopDebuggingEvent;
import com.sap.jvm.profiling.alert.event.StopFileAnalysisEvent;
import com.sap.jvm.profiling.alert.event.StopGarbageCollectionAnalysisEvent;
import com.sap.jvm.profiling.alert.event.StopHeapDumpAnalysisEvent;
import com.sap.jvm.profiling.alert.event.StopMethodParameterAnalysisEvent;
import com.sap.jvm.profiling.alert.event.StopNetworkIoAnalysisEvent;
import com.sap.jvm.profiling.alert.event.StopPerformanceHotspotAnalysisEvent;
import com.sap.jvm.profiling.alert.event.StopProfilingEvent;
import com.sap.jvm.profiling.alert.event.StopSynchronizationAnalysisEvent;
import com.sap.jvm.profiling.alert.event.StorableAlert;
import com.sap.jvm.profiling.alert.event.ThreadStopEvent;
import com.sap.jvm.profiling.alert.event.TraceEventBase;
import com.sap.jvm.profiling.alert.event.TraceEventError;
import com.sap.jvm.profiling.alert.event.TraceEventInformation;
import com.sap.jvm.profiling.alert.event.TraceEventWarning;
import com.sap.jvm.profiling.alert.response.DisableAlertResponse;
import com.sap.jvm.profiling.alert.response.EnableAlertResponse;
import com.sap.jvm.profiling.controller.model.HeartBeatInfo;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.icons.ImageRepository;
import com.sap.jvm.profiling.presentation.graph.ProfilingColors;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphAnnotation;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphAnnotationSet;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Image;

public class ProfilingAlertsHandler implements AlertEventHandler {

  /**
   * Severity chosen by each trace-event handler and mapped to a stamp kind in addTraceAlert.
   */
  private enum AlertType {ERROR, WARNING, INFO}

  /**
   * Every annotation this handler creates is added here; getAlertsAnnottationSet hands out this
   * same object.
   */
  private LineGraphAnnotationSet alerts = new LineGraphAnnotationSet();
  /**
   * Debugging starts not yet closed by a stop; a stop matches them by client identifier and port.
   */
  private List<LineGraphAnnotation> openDebuggingEvents = Collections.synchronizedList(new ArrayList<LineGraphAnnotation>());
  /**
   * Profiling starts not yet closed by a stop, matched by session id; also used to ignore a second
   * start for a session that is still open.
   */
  private List<LineGraphAnnotation> openPrfEvnCache = Collections.synchronizedList(new ArrayList<LineGraphAnnotation>());
  /**
   * Its start time is subtracted from every event timestamp in getTimeStamp.
   */
  private HeartBeatInfo hbInfo;

  public ProfilingAlertsHandler(HeartBeatInfo hbInfo) {
    this.hbInfo = hbInfo;
  }

  
  /**
   * Start-debugging and start-profiling annotations get their own icons whatever their severity;
   * otherwise severity picks the icon, and a null annotation or a severity outside the three cases
   * falls through to the delete.gif fallback.
   */
  public static URI getImageURI(LineGraphAnnotation annotation) {
    if(annotation != null) {
      if(annotation.getData() != null) {
        if (annotation.getData() instanceof StartDebuggingEvent) {
          return ImageRepository.getImageURI("profiling/debug.gif");
        } else if (annotation.getData() instanceof StartProfilingEvent) {
          return ImageRepository.getImageURI("views/monitors.gif");
        }
      }
      switch(annotation.getSeverity()) {
      case ERROR:
        return ImageRepository.getImageURI("navigation/delete_small.gif");
      case INFO:
        return ImageRepository.getImageURI("decorators/info_small.gif");
      case WARNING:
        return ImageRepository.getImageURI("decorators/warning.gif");
      default: // do nothing // $JL-SWITCH$
      }
    }
    return ImageRepository.getImageURI("navigation/delete.gif");
  }

  /**
   * Makes the same choice as getImageURI with the same paths but returns a plugin image, so both
   * must change together.
   */
  public static Image getImage(LineGraphAnnotation annotation) {
    if(annotation != null) {
      if(annotation.getData() != null) {
        if (annotation.getData() instanceof StartDebuggingEvent) {
          return ProfilingIconsPlugin.getImage("profiling/debug.gif");
        } else if (annotation.getData() instanceof StartProfilingEvent) {
          return ProfilingIconsPlugin.getImage("views/monitors.gif");
        }
      }
      switch(annotation.getSeverity()) {
      case ERROR:
        return ProfilingIconsPlugin.getImage("navigation/delete_small.gif");
      case INFO:
        return ProfilingIconsPlugin.getImage("decorators/info_small.gif");
      case WARNING:
        return ProfilingIconsPlugin.getImage("decorators/warning.gif");
      default: // do nothing // $JL-SWITCH$
      }
    }
    return ProfilingIconsPlugin.getImage("navigation/delete.gif");
  }

  /**
   * Checks run in order and the first match wins; SpuriousWackupEvent is passed to addTraceAlert
   * and so is a TraceEventBase, which is why it must be tested before the generic trace case.
   */
  public static String getShortAlertMessage(AlertEventBase event) {
    if(event instanceof AlertEventWithExceptionStack) {
      AlertEventWithExceptionStack stackEvent = (AlertEventWithExceptionStack)event;
      // Exception-carrying events are labelled by their exception class name only, without the
      // message.
      return stackEvent.getExceptionClass().getName();
    } else if (event instanceof StartProfilingEvent) {
      return I18n._s("profiling started"); //$NON-NLS-1$
    } else if (event instanceof StartDebuggingEvent) {
      return I18n._s("debugging started"); //$NON-NLS-1$
    } else if (event instanceof StartAllocationAnalysisEvent) {
      return I18n._s("allocation analysis started"); //$NON-NLS-1$
    } else if (event instanceof StartClassStatisticAnalysisEvent) {
      return I18n._s("class statistic started"); //$NON-NLS-1$
    } else if (event instanceof StartFileAnalysisEvent) {
      return I18n._s("file analysis started"); //$NON-NLS-1$
    } else if (event instanceof StartGarbageCollectionAnalysisEvent) {
      return I18n._s("garbage collection analysis started"); //$NON-NLS-1$
    } else if (event instanceof StartHeapDumpAnalysisEvent) {
      return I18n._s("heap dump analysis started"); //$NON-NLS-1$
    } else if (event instanceof StartMethodParameterAnalysisEvent) {
      return I18n._s("method parameter analysis started"); //$NON-NLS-1$
    } else if (event instanceof StartNetworkIoAnalysisEvent) {
      return I18n._s("networt I/O analysis started"); //$NON-NLS-1$
    } else if (event instanceof StartPerformanceHotspotAnalysisEvent) {
      return I18n._s("performance analysis started"); //$NON-NLS-1$
    } else if (event instanceof StartSynchronizationAnalysisEvent) {
      return I18n._s("synchronization analysis started"); //$NON-NLS-1$
    } else if (event instanceof SpuriousWackupEvent) {
      return I18n._s("spurious thread wake up occurred"); //$NON-NLS-1$
    } else if(event instanceof TraceEventBase) {
      return I18n._s("trace output"); //$NON-NLS-1$
    }
   // Any event matching none of the checks gets null.
   return null;
  }

  public LineGraphAnnotationSet getAlertsAnnottationSet() {
    return alerts;
  }


  /**
   * Enable and disable responses, like all the analysis start and stop handlers below, create no
   * annotation.
   */
  public void handle(DisableAlertResponse response) {
  }

  public void handle(EnableAlertResponse response) {
  }

  /**
   * Thread-stop, stack-overflow, out-of-memory and error events all go through addAlert, which
   * picks error or warning from the exception class name.
   */
  public void handle(ThreadStopEvent event) {
    addAlert(event);
  }

  public void handle(StackoverflowEvent e) {
    addAlert(e);
  }

  /**
   * Spurious wake-ups are shown as warnings.
   */
  public void handle(SpuriousWackupEvent e) {
    addTraceAlert(e, AlertType.WARNING);
  }

  public void handle(OutOfMemoryEvent e) {
    addAlert(e);
  }

  public void handle(ErrorEvent event) {
    addAlert(event);
  }

  public void handle(TraceEventError e) {
    addTraceAlert(e, AlertType.ERROR);
  }

  public void handle(TraceEventInformation e) {
    addTraceAlert(e, AlertType.INFO);
  }

  public void handle(TraceEventWarning e) {
    addTraceAlert(e, AlertType.WARNING);
  }
  
  public void handle(StartProfilingEvent response) {
    // Starts of a session that was already active are ignored.
    if(response.wasSessionAlreadyActive()) {
      return;      
    }
    
    // A start whose session id is already open is also ignored, so one session never gets two open
    // ranges.
    for(LineGraphAnnotation e : openPrfEvnCache) {
      StartProfilingEvent start = (StartProfilingEvent)e.getData();
      if(start.getSessionId() == response.getSessionId()) {
        return;
      }
    }
    
    
    // For example, session 7 with buffer type 2 and client C gives "Started Profiling session( ID
    // = 7; debugging connection C)".
    StringBuilder text = new StringBuilder("Started Profiling session"); //$NON-NLS-1$
    text.append("( ID = "); //$NON-NLS-1$
    text.append(response.getSessionId());
    text.append("; ");
    
    switch(response.getOutputBufferTyp()) {
      case 2: // output buffer type of a debugging connection
        text.append("debugging connection ");
        break;
      // Any other buffer type adds nothing before the client identifier.
      default:
    }
    text.append(response.getClientIdentifier());
    text.append(')'); //$NON-NLS-1$
    // Added as an info stamp; the matching StopProfilingEvent later sets its end value.
    LineGraphAnnotation annotation = alerts.addInfoStamp(getTimeStamp(response), text.toString(), response);
    annotation.decorate(ProfilingColors.PROFILING_RANGE_COLOR, ProfilingColors.PROFILING_RANGE_BORDER_COLOR);
    // The cast in both profiling handlers holds because only this method adds to the list, always
    // with a StartProfilingEvent as data.
    openPrfEvnCache.add(annotation);
  }

  public void handle(StopProfilingEvent response) {
    // Only the first open start with the same session id is closed; if none matches, the stop
    // changes nothing.
    Iterator<LineGraphAnnotation> it = openPrfEvnCache.iterator();
    while(it.hasNext()) {
      LineGraphAnnotation annotation = it.next();

      StartProfilingEvent start = (StartProfilingEvent)annotation.getData();
      if(start.getSessionId() == response.getSessionId()) {
        // Removed through the iterator, so the loop can remove the entry while it walks the list.
        it.remove();
        annotation.setEndValue(getTimeStamp(response));
        break;
      }
    }
  }

  public void handle(StartDebuggingEvent response) {
    // Unlike profiling starts, no check against open entries is made, so two starts for the same
    // client and port leave two open entries, and each stop closes the first in list order.
    if(response.wasSessionAlreadyActive()) {
      return;      
    }
    
    StringBuilder text = new StringBuilder("Started debugging session"); //$NON-NLS-1$
    text.append(" ("); //$NON-NLS-1$
    text.append(response.getClientIdentifier().toString());
    text.append(":"); //$NON-NLS-1$
    text.append(response.getPortNumber());
    text.append(')'); //$NON-NLS-1$
    // The label reads for example "Started debugging session (C:8000)"; it is replaced when the
    // matching stop arrives.
    LineGraphAnnotation annotation = alerts.addInfoStamp(getTimeStamp(response), text.toString(), response);
    annotation.decorate(ProfilingColors.DEBUGGING_RANGE_COLOR, ProfilingColors.DEBUGGING_RANGE_BORDER_COLOR);
    openDebuggingEvents.add(annotation);
  }

  public void handle(StopDebuggingEvent response) {    
    Iterator<LineGraphAnnotation> it = openDebuggingEvents.iterator();
    StartDebuggingEvent opened = null;
    while(it.hasNext()) {
      LineGraphAnnotation annotation = it.next();
      opened = (StartDebuggingEvent)annotation.getData();
      // A stop matches an open start only when both the client identifier and the port number are
      // equal.
      if(opened.getClientIdentifier().equals(response.getClientIdentifier()) && opened.getPortNumber() == response.getPortNumber()) {
        it.remove();        
        StringBuilder text = new StringBuilder("Debugging session"); //$NON-NLS-1$
        text.append(" ("); //$NON-NLS-1$
        text.append(response.getClientIdentifier().toString());
        text.append(":"); //$NON-NLS-1$
        text.append(response.getPortNumber());
        text.append(')'); //$NON-NLS-1$
        // Sets the end time and replaces the label with "Debugging session (client:port)".
        annotation.setEndValue(getTimeStamp(response), text.toString());
        break;
      }
    }
  }

  public void handle(StartAllocationAnalysisEvent response) {
  }

  public void handle(StartClassStatisticAnalysisEvent event) {
  }

  public void handle(StartFileAnalysisEvent response) {
  }

  public void handle(StartGarbageCollectionAnalysisEvent response) {
  }

  public void handle(StartHeapDumpAnalysisEvent response) {
  }

  public void handle(StartMethodParameterAnalysisEvent response) {
  }

  public void handle(StartNetworkIoAnalysisEvent response) {
  }

  public void handle(StartPerformanceHotspotAnalysisEvent response) {
  }

  public void handle(StartSynchronizationAnalysisEvent response) {
  }

  public void handle(StopAllocationAnalysisEvent response) {
  }

  public void handle(StopClassStatisticAnalysisEvent response) {
  }

  public void handle(StopFileAnalysisEvent response) {
  }

  public void handle(StopGarbageCollectionAnalysisEvent response) {
  }

  public void handle(StopHeapDumpAnalysisEvent response) {
  }

  public void handle(StopMethodParameterAnalysisEvent response) {
  }

  public void handle(StopNetworkIoAnalysisEvent response) {
  }

  public void handle(StopPerformanceHotspotAnalysisEvent response) {
  }

  public void handle(StopSynchronizationAnalysisEvent response) {
  }
  
  public void handle(StorableAlert event) {
    String msg = event.getMessage();
    // Severities 0 to 2 become info stamps, 3 a warning and 4 an error; any other value adds no
    // annotation, so severity 7, for example, is dropped.
    switch(event.getSeverity()) {
    case 0:
    case 1:
    case 2:
      alerts.addInfoStamp(getTimeStamp(event), msg, event);
      break;
    case 3:
      alerts.addWarningStamp(getTimeStamp(event), msg, event);
      break;
    case 4:
      alerts.addErrorStamp(getTimeStamp(event), msg, event);
      break;
    default:
      break;
    }
    
  }

  /**
   * Offset from the heartbeat start in the same unit as both values; an event at 10500 with a
   * start at 10000 is placed at 500.
   */
  private long getTimeStamp(AlertEventBase alert) {
    return alert.getTimeStamp() - hbInfo.getStartTimeMillis();
  }
  
  private void addAlert(AlertEventWithExceptionStack event) {
    // The trimmed message is appended on a second line only when it is not empty.
    String msg = event.getExceptionMessage().toString().trim();
    StringBuilder text = new StringBuilder(event.getExceptionClass().getName());
    if((msg != null) && (msg.length() > 0)) {
      text.append('\n');
      text.append(msg);
    }
    // The whole name string is checked, so "error" anywhere in it counts; a name such as
    // java.lang.OutOfMemoryError gives an error stamp, while java.lang.NullPointerException gives
    // a warning.
    if(event.getExceptionClass().getName().toLowerCase().contains("error")) {  //$NON-NLS-1$
      alerts.addErrorStamp(getTimeStamp(event), text.toString(), event);
    }
    else {
      alerts.addWarningStamp(getTimeStamp(event), text.toString(), event);
    }
  }


  /**
   * The event's message is converted with toString and stamped with the severity the calling
   * handler chose.
   */
  private void addTraceAlert(TraceEventBase event, AlertType type) {
    String msg = event.getMessage().toString();
    switch(type) {
    case ERROR:
      alerts.addErrorStamp(getTimeStamp(event), msg, event);
    break;
    case WARNING:
      alerts.addWarningStamp(getTimeStamp(event), msg, event);
    break;
    case INFO:
      alerts.addInfoStamp(getTimeStamp(event), msg, event);
    break;
    }
  }
}
