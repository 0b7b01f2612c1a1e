/*
 * Represents a method trace that holds only an invocation count and a spec with an optional thread
 * filter, both saved and restored through resource streams. read must consume the fields in
 * exactly the order that write emits them after the inherited part: the invocation count, then the
 * thread filter string. enable and disable each send one command from the method factory, with no
 * configuration taken from the spec.
 */
package com.sap.jvm.profiling.controller.impl.trace;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.action.CommandFactoryProvider;
import com.sap.jvm.profiling.controller.impl.RemoteConnectionHandler;
import com.sap.jvm.profiling.controller.trace.MethodTrace;
import com.sap.jvm.profiling.controller.trace.MethodTraceSpec;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceSpec;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceState;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Implementation of a method trace.
 */
public final class MethodTraceImpl extends ProfilingTraceImpl implements MethodTrace
{
  /**
   * Rebuilt by read with only a thread filter, since that is the only spec data write stores.
   */
  private MethodTraceSpec spec;
  private long nrOfInvocations;
  
  /**
   * Reads the common header fields first (bookmarks, timestamps, state flag, name), then the count
   * and the filter string.
   */
  public static MethodTraceImpl read(ResourceReader reader) throws IOException
  {
    Bookmark startBookmark = reader.getSession().readBookmark(reader);
    boolean endBookmarkAvail = reader.readBoolean();
    Bookmark endBookmark = null;
    // When the flag is false the end bookmark stays null.
    if (endBookmarkAvail)
    {
      endBookmark = reader.getSession().readBookmark(reader);
    }    
    
    long startTimestamp = reader.readInt64();
    long endTimestamp = reader.readInt64();
    ProfilingTraceState state = reader.readBoolean() ? ProfilingTraceState.ENABLED : ProfilingTraceState.DISABLED;
    String name = reader.readString();
    long nrOfInvocations = reader.readInt64();
    String threadFilterString = reader.readString();
    MethodTraceSpec spec = new MethodTraceSpec();
    // A missing filter is written as "**". A ThreadFilter is set only when isFiltering accepts the
    // string; otherwise the new spec keeps none.
    if(ProfilingTraceSpec.isFiltering(threadFilterString)) {
      spec.setThreadFilter(new ThreadFilter(threadFilterString));
    }    
    
    MethodTraceImpl retValue = new MethodTraceImpl(name, spec, reader.getSession());
    retValue.setStartBookmark(startBookmark);
    retValue.setEndBookmark(endBookmark);    
    retValue.setStartTimeStamp(startTimestamp);
    retValue.setEndTimeStamp(endTimestamp);
    retValue.setNrOfInvocations(nrOfInvocations);
    retValue.setTraceState(state);    
    return retValue;
  }
  
  public MethodTraceImpl(String name, MethodTraceSpec spec, ProfilingSession session)
  {
    super(name, session);
    this.spec = spec;
  }
  
  @Override
  public long getNrOfInvocations()
  {
    return this.nrOfInvocations;
  }
  
  @Override
  public MethodTraceSpec getSpecification()
  {
    return this.spec;
  }
  
  @Override
  public ProfilingTraceType getType()
  {
    return ProfilingTraceType.METHOD_TRACE;
  }
  
  public void setNrOfInvocations(long nrOfInvocations)
  {
    this.nrOfInvocations = nrOfInvocations;
  } 
  
  /**
   * A null filter is stored as "**" so that read always finds a string after the count.
   */
  @Override
  public void write(ResourceWriter writer) throws IOException
  {
    super.write(writer);
    writer.writeInt64(nrOfInvocations);
    writer.writeString(spec.getThreadFilter() == null ? "**" : spec.getThreadFilter().asString());
  }  

  @Override
  public Response enable(RemoteConnectionHandler handler, CommandFactoryProvider provider)
  {    
    return handler.sendCommand(provider.getMethodFactory().createEnableMethodTraceCommand(), true); 
  }

  @Override
  public Response disable(RemoteConnectionHandler handler, CommandFactoryProvider provider)
  {
    return handler.sendCommand(provider.getMethodFactory().createDisableMethodTraceCommand(), true); 
  }
}
