/*
 * Represents a method parameter trace: it keeps the spec and an invocation count, persists both
 * through resource streams, and enables or disables tracing on the remote side with commands built
 * from the spec. Apply errors and near misses are not stored. Instead, getApplyErrors and
 * getNearMisses each replay the session's recorded events between the trace's bookmarks through
 * the private getErrors, where an inner event handler puts only the requested kind of event into a
 * list. Each call starts a fresh scan, so asking for both kinds reads the events twice.
 */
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
 * Implementation of a method parameter trace.
 */
public final class MethodParameterTraceImpl extends ProfilingTraceImpl implements MethodParameterTrace
{
  /**
   * Final and set once in the constructor. read rebuilds it through MethodParameterTraceSpec.read
   * right after the invocation count.
   */
  private final MethodParameterTraceSpec spec;
  private long nrOfInvocations;
  
  /**
   * Reads the common fields (bookmarks, timestamps, state flag, name), then the invocation count
   * and the spec, in the same order that write emits them after super.write.
   */
  public static MethodParameterTraceImpl read(ResourceReader reader) throws IOException
  {
    Bookmark startBookmark = reader.getSession().readBookmark(reader);
    boolean endBookmarkAvail = reader.readBoolean();
    // Stays null when the flag is false; getErrors later treats a null end bookmark as a trace
    // that is still open.
    Bookmark endBookmark = null;
    if (endBookmarkAvail)
    {
      endBookmark = reader.getSession().readBookmark(reader);
    }    
    long startTimestamp = reader.readInt64();
    long endTimestamp = reader.readInt64();
    ProfilingTraceState state = reader.readBoolean() ? ProfilingTraceState.ENABLED : ProfilingTraceState.DISABLED;
    String name = reader.readString();
    long nrOfInvocations = reader.readInt64();
    // The spec is read inside the constructor call, so it consumes the stream after
    // nrOfInvocations, matching write.
    MethodParameterTraceImpl retValue = new MethodParameterTraceImpl(name, MethodParameterTraceSpec.read(reader), reader.getSession());
    retValue.setStartBookmark(startBookmark);
    retValue.setEndBookmark(endBookmark);  
    retValue.setStartTimeStamp(startTimestamp);
    retValue.setEndTimeStamp(endTimestamp);
    retValue.setNrOfInvocations(nrOfInvocations);
    retValue.setTraceState(state);    
    return retValue;
  }
  
  public MethodParameterTraceImpl(String name, MethodParameterTraceSpec spec, ProfilingSession session)
  {
    super(name, session);
    this.spec = spec;
  }
  
  @Override
  public MethodParameterTraceSpec getSpecification()
  {
    return this.spec;
  }
  
  @Override
  public ProfilingTraceType getType()
  {
    return ProfilingTraceType.METHOD_PARAMETER_TRACE;
  }
  
  @Override
  public long getNrOfInvocations()
  {
    return this.nrOfInvocations;
  }
  
  public void setNrOfInvocations(long nrOfInvocations)
  {
    this.nrOfInvocations = nrOfInvocations;
  }
  
  @Override
  public List<MethodParameterApplyErrorEvent> getApplyErrors()
  {
    // Passing null for the near-miss list makes the handler ignore near misses, so only apply
    // errors are collected.
    List<MethodParameterApplyErrorEvent> retValue = new LinkedList<MethodParameterApplyErrorEvent>();
    getErrors(retValue, null);
    return retValue;
  }
  
  @Override
  public List<MethodParameterNearMissEvent> getNearMisses()
  {
    List<MethodParameterNearMissEvent> retValue = new LinkedList<MethodParameterNearMissEvent>();
    // The null apply-error list makes this scan keep only near misses.
    getErrors(null, retValue);
    return retValue;
  }  
  
  @Override
  public void write(ResourceWriter writer) throws IOException
  {
    // The invocation count must precede the spec, because read consumes them in that order.
    super.write(writer);
    writer.writeInt64(nrOfInvocations);
    spec.write(writer);
  }
  
  /**
   * Fills whichever lists are non-null with events from the start bookmark to the end bookmark. A
   * trace without an end bookmark uses a bookmark newly created from the session reader, so the
   * scan covers the events recorded up to now. Events reach the registered handler while
   * nextPacket is called repeatedly until it returns null.
   */
  private void getErrors(List<MethodParameterApplyErrorEvent> applyErrorList, 
                         List<MethodParameterNearMissEvent> nearMissList) 
  {
    Bookmark tmpEndBookmark = endBookmark == null ? session.getReader().createBookmark() : endBookmark;
    ProgressReporter reporter = new ProgressReporter();
    // A cancellation is swallowed so the caller still gets the partial lists, and reporter.finish
    // runs whatever happens.
    try
    {
      ProfilingReader reader = session.getResourceManager().getEventReader(startBookmark, tmpEndBookmark, null, reporter);
      MptEventHandler handler = new MptEventHandler(applyErrorList, nearMissList);
      reader.registerMethodParameterEventHandler(handler);
      // An IOException ends the scan with a warning, and the lists keep what was collected before
      // it. The reader is closed in every case.
      try
      {
        while (reader.nextPacket() != null) ;
      }
      catch (IOException ex)
      {
        Trace.warn(ex, "Error during reading trace events.");
      }
      finally
      {
        reader.close();
      }
    }
    catch(OperationCanceledException e)
    {
      // canceled: keep whatever was collected so far
    }
    finally
    {
      reporter.finish();
    }
  }
  
  /**
   * Routes each replayed event by type: apply errors and near misses go to their list when that
   * list is not null, and all other events and responses are ignored.
   */
  private class MptEventHandler implements MethodParameterEventHandler {
    private List<MethodParameterApplyErrorEvent> applyErrorList;
    private List<MethodParameterNearMissEvent> nearMissList;

    public MptEventHandler(List<MethodParameterApplyErrorEvent> applyErrorList,
                           List<MethodParameterNearMissEvent> nearMissList)
    {
      this.applyErrorList = applyErrorList;
      this.nearMissList = nearMissList;
    }

    @Override
    public void handle(DisableMethodParameterTraceResponse response){}

    @Override
    public void handle(EnableMethodParameterTraceResponse response){}

    @Override
    public void handle(MethodParameterApplyErrorEvent event)
    {
      if (applyErrorList != null)
      {
        applyErrorList.add(event);
      }
    }

    @Override
    public void handle(MethodParameterEntryEvent event){}

    @Override
    public void handle(MethodParameterExitEvent event){}

    @Override
    public void handle(MethodParameterNearMissEvent event) 
    {
      if (nearMissList != null)
      {
        nearMissList.add(event);
      }
    }

    /**
     * Declares that this handler offers no return values for entry events.
     * getReturnValuesForEntryEvent matches this by returning null, and its assert fails if it is
     * reached with assertions enabled.
     */
    @Override
    public boolean providesReturnValuesInEntryEvents(){return false;}

    @Override
    public ArrayList<Parameter> getReturnValuesForEntryEvent(MethodParameterEntryEvent event)
    {
      assert(false);
      return null;
    }    
  }

  /**
   * Passes the requested parameters and the spec's time stamp, CPU time and stack trace switches;
   * the trailing argument is always false here.
   */
  @Override
  public Response enable(RemoteConnectionHandler handler, CommandFactoryProvider provider)
  {
    Command cmd = provider.getMethodFactory()
                          .createEnableMethodParameterTraceCommand(spec.getRequestedParameters(),
                                                                   spec.includeTimeStamp(), 
                                                                   spec.includeCpuTime(), 
                                                                   spec.includeStackTrace(),
                                                                   false);
    return handler.sendCommand(cmd, true); 
  }

  @Override
  public Response disable(RemoteConnectionHandler handler, CommandFactoryProvider provider)
  {
    // Disabling needs no spec data, so the command is built without arguments.
    Command cmd = provider.getMethodFactory().createDisableMethodParameterTraceCommand();
    return handler.sendCommand(cmd, true); 
  }  
}
