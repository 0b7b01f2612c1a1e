package com.sap.jvm.profiling.controller.impl.trace;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.action.CommandFactoryProvider;
import com.sap.jvm.profiling.controller.impl.RemoteConnectionHandler;
import com.sap.jvm.profiling.controller.trace.MethodParameterTrace;
import com.sap.jvm.profiling.controller.trace.MethodParameterTraceSpec;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceState;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.method.event.MethodParameterApplyErrorEvent;
import com.sap.jvm.profiling.method.event.MethodParameterEntryEvent;
import com.sap.jvm.profiling.method.event.MethodParameterEventHandler;
import com.sap.jvm.profiling.method.event.MethodParameterExitEvent;
import com.sap.jvm.profiling.method.event.MethodParameterNearMissEvent;
import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.method.response.DisableMethodParameterTraceResponse;
import com.sap.jvm.profiling.method.response.EnableMethodParameterTraceResponse;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements <code>MethodParameterTrace</code> interface.
 */
public final class MethodParameterTraceImpl extends ProfilingTraceImpl implements MethodParameterTrace {
  
  /**
   * Provides deserialization of ProfilingTrace instances.
   * @param reader resource reader
   * @return deserialized method parameter trace
   * @throws IOException if deserialization fails
   */
  public static MethodParameterTraceImpl read(ResourceReader reader) throws IOException {
    // The reads must follow the layout write() produces: the base-class part first, then the
    // invocation count, then the spec. Any change here needs the same change in write(), or stored
    // traces no longer load.
    Bookmark startBookmark = reader.getSession().readBookmark(reader);
    // The end bookmark is stored only when this flag is true. Otherwise it stays null, which
    // getErrors treats as a trace still running.
    boolean endBookmarkAvail = reader.readBoolean();
    Bookmark endBookmark = null;
    if (endBookmarkAvail) {
      endBookmark = reader.getSession().readBookmark(reader);
    }
    long startTimestamp = reader.readInt64();
    long endTimestamp = reader.readInt64();
    // The state is stored as a single boolean: true restores ENABLED, false restores DISABLED.
    ProfilingTraceState state = reader.readBoolean() ? ProfilingTraceState.ENABLED : ProfilingTraceState.DISABLED;
    String name = reader.readString();
    long nrOfInvocations = reader.readInt64();
    MethodParameterTraceImpl retValue = new MethodParameterTraceImpl(name, MethodParameterTraceSpec.read(reader),
        reader.getSession());
    retValue.setStartBookmark(startBookmark);
    retValue.setEndBookmark(endBookmark);
    retValue.setStartTimeStamp(startTimestamp);
    retValue.setEndTimeStamp(endTimestamp);
    retValue.setNrOfInvocations(nrOfInvocations);
    retValue.setTraceState(state);
    return retValue;
  }
  
  
  /**
   * Specification object, which has been used to create the trace.
   */
  private final MethodParameterTraceSpec spec;

  /**
   * Number of invocations registered by trace.
   */
  private long nrOfInvocations;
  
  /**
   * Constructs MethodParameterTraceImpl object.
   * @param name name of the trace
   * @param spec corresponding specification object
   * @param session profiling session
   */
  public MethodParameterTraceImpl(String name,
          MethodParameterTraceSpec spec,
          ProfilingSession session) {
    super(name, session);
    this.spec = spec;
  }

   
  /*
   * (non-Javadoc)
   * @see com.sap.jvm.profiling.controller.trace.MethodParameterTrace#getSpecification()
   */
  public MethodParameterTraceSpec getSpecification() {
    return spec;
  }

  /*
   * (non-Javadoc)
   * @see com.sap.jvm.profiling.controller.trace.ProfilingTrace#getType()
   */
  public ProfilingTraceType getType() {
    return ProfilingTraceType.METHOD_PARAMETER_TRACE;
  }
  
  /*
   * (non-Javadoc)
   * @see com.sap.jvm.profiling.controller.trace.MethodParameterTrace#getNrOfInvocations()
   */
  public long getNrOfInvocations() {
    return nrOfInvocations;
  }
  
  /**
   * Sets number of invocations registered by the trace.
   * @param nrOfInvocations number of invocations
   */
  public void setNrOfInvocations(long nrOfInvocations) {
    this.nrOfInvocations = nrOfInvocations;
  }

  /*
   * (non-Javadoc)
   * @see com.sap.jvm.profiling.controller.trace.MethodParameterTrace#getApplyErrors()
   */
  public List<MethodParameterApplyErrorEvent> getApplyErrors() {
    // Each call re-reads the raw events from the start bookmark, and nothing is cached. The null
    // near-miss list makes the handler drop near misses.
    List<MethodParameterApplyErrorEvent> retValue = new LinkedList<MethodParameterApplyErrorEvent>();
    getErrors(retValue, null);
    return retValue;
  }

  /*
   * (non-Javadoc)
   * @see com.sap.jvm.profiling.controller.trace.MethodParameterTrace#getNearMisses()
   */
  public List<MethodParameterNearMissEvent> getNearMisses() {
    List<MethodParameterNearMissEvent> retValue = new LinkedList<MethodParameterNearMissEvent>();
    // This uses the same pass as getApplyErrors, but with apply errors dropped instead.
    getErrors(null, retValue);
    return retValue;
  }

  /*
   * (non-Javadoc)
   * @see com.sap.jvm.profiling.core.PersistenceObject#write(com.sap.jvm.profiling.resource.ResourceWriter)
   */
  public void write(ResourceWriter writer) throws IOException {
    // The order must match read(): the invocation count comes before the spec.
    super.write(writer);
    writer.writeInt64(nrOfInvocations);
    spec.write(writer);
  }
    
  /**
   * Reads method parameter errors from trace events. 
   * @param applyErrorList list to collect apply errors or <code>null</code>
   * @param nearMissList list to collect near misses or <code>null</code>
   */
  private void getErrors(List<MethodParameterApplyErrorEvent> applyErrorList, List<MethodParameterNearMissEvent> nearMissList) {
    // Without a start bookmark nothing has been recorded, so the caller's lists stay empty.
    if (startBookmark == null) {
      return;
    }
    // If the trace is not yet disabled, we read the events till the most
    // recent available position in the raw data.
    Bookmark tmpEndBookmark = endBookmark == null ? 
          session.getReader().createBookmark() :
          endBookmark;
    ProgressReporter reporter = new ProgressReporter();
    try {
      ProfilingReader reader = session.getResourceManager().getEventReader(startBookmark, tmpEndBookmark, null, reporter);
      MptEventHandler handler = new MptEventHandler(applyErrorList, nearMissList);
      reader.registerMethodParameterEventHandler(handler);
      try {
        // Each nextPacket call dispatches events to the registered handler. A null result marks
        // the end of the bookmark range.
        while (true) {
          if (reader.nextPacket() == null) {
            break;
          }
        }
      } catch (IOException ex) {
        // A read error ends the scan but keeps the events collected so far, so callers may get a
        // partial list.
        Trace.warn(ex, "Error during reading trace events.");
      } finally {
        reader.close();
      }
    } catch (OperationCanceledException e) {
      reporter.finish();
      return;
    } catch (Throwable e) {
      reporter.finish();
      // Rethrowing a Throwable compiles without a throws clause only because the try body throws
      // no checked exception besides the ones caught above.
      throw e;
    }
    reporter.finish();
  }
  
  /**
   * Implementation of <code>MethodParameterEventHandler</code> interface to read method parameter errors.
   */
  private class MptEventHandler implements MethodParameterEventHandler {
    
    /**
     * List for collecting apply errors.
     */
    private List<MethodParameterApplyErrorEvent> applyErrorList;
    
    /**
     * List for collecting near misses.
     */
    private List<MethodParameterNearMissEvent> nearMissList;
    
    /**
     * Constructs MptEventHandler object.
     * @param applyErrorList list to collect apply errors or <code>null</code>
     * @param nearMissList list to collect near misses or <code>null</code>
     */
    public MptEventHandler(List<MethodParameterApplyErrorEvent> applyErrorList, 
            List<MethodParameterNearMissEvent> nearMissList) {
      this.applyErrorList = applyErrorList;
      this.nearMissList = nearMissList;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.method.event.MethodParameterEventHandler#handle(com.sap.jvm.profiling.method.response.DisableMethodParameterTraceResponse)
     */
    public void handle(DisableMethodParameterTraceResponse response) {
    }

    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.method.event.MethodParameterEventHandler#handle(com.sap.jvm.profiling.method.response.EnableMethodParameterTraceResponse)
     */
    public void handle(EnableMethodParameterTraceResponse response) {
    }

    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.method.event.MethodParameterEventHandler#handle(com.sap.jvm.profiling.method.event.MethodParameterApplyErrorEvent)
     */
    public void handle(MethodParameterApplyErrorEvent event) {
      // A null list means the caller did not ask for this event kind. Entry, exit and
      // enable/disable events are ignored in all cases.
      if (applyErrorList != null) {
        applyErrorList.add(event);
      }
    }

    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.method.event.MethodParameterEventHandler#handle(com.sap.jvm.profiling.method.event.MethodParameterEntryEvent)
     */
    public void handle(MethodParameterEntryEvent event) {
    }

    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.method.event.MethodParameterEventHandler#handle(com.sap.jvm.profiling.method.event.MethodParameterExitEvent)
     */
    public void handle(MethodParameterExitEvent event) {
    }

    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.method.event.MethodParameterEventHandler#handle(com.sap.jvm.profiling.method.event.MethodParameterNearMissEvent)
     */
    public void handle(MethodParameterNearMissEvent event) {
      if (nearMissList != null) {
        nearMissList.add(event);
      }
    }

    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.method.event.MethodParameterEventHandler#providesReturnValuesInEntryEvents()
     */
    public boolean providesReturnValuesInEntryEvents() {
      // This is kept false because getReturnValuesForEntryEvent below only asserts and returns
      // null.
      return false;
    }

    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.method.event.MethodParameterEventHandler#getReturnValuesForEntryEvent(com.sap.jvm.profiling.method.event.MethodParameterEntryEvent)
     */
    public ArrayList<Parameter> getReturnValuesForEntryEvent(MethodParameterEntryEvent event) {
      assert false;
      return null;
    }    
  }


  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.controller.impl.trace.ProfilingTraceImpl#enable(com.sap.jvm.profiling.controller.impl.RemoteConnectionHandler, com.sap.jvm.profiling.controller.action.CommandFactoryProvider)
   */
  @Override
  public Response enable(RemoteConnectionHandler handler, CommandFactoryProvider provider) {
    // The options come from the final spec, so every enable uses the settings the trace was
    // created with.
    Command cmd = provider.getMethodFactory().createEnableMethodParameterTraceCommand(
      spec.getRequestedParameters(), spec.includeTimeStamp(), spec.includeCpuTime(), 
      spec.includeStackTrace(), false);
    return handler.sendCommand(cmd, true);
  }


  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.controller.impl.trace.ProfilingTraceImpl#disable(com.sap.jvm.profiling.controller.impl.RemoteConnectionHandler, com.sap.jvm.profiling.controller.action.CommandFactoryProvider)
   */
  @Override
  public Response disable(RemoteConnectionHandler handler, CommandFactoryProvider provider) {
    Command cmd = provider.getMethodFactory().createDisableMethodParameterTraceCommand();
    return handler.sendCommand(cmd, true);
  }
}
