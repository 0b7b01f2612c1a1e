/*
 * Holds the byte counts and read/write durations of a network trace, persists them through
 * resource streams, and enables or disables network tracing on the remote side. The static read
 * factory rebuilds an instance in the same field order that write produces after the inherited
 * part, so the two must change together. Totals are derived by adding the read and write halves.
 * enable copies the thread filter and the resolve-all-hosts switch from the spec into a
 * NetworkTraceConfiguration before sending the command.
 */
package com.sap.jvm.profiling.controller.impl.trace;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.action.CommandFactoryProvider;
import com.sap.jvm.profiling.controller.impl.RemoteConnectionHandler;
import com.sap.jvm.profiling.controller.trace.NetworkTrace;
import com.sap.jvm.profiling.controller.trace.NetworkTraceSpec;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceSpec;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceState;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.net.command.NetworkTraceConfiguration;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Implementation of a network trace
 *
 */
public final class NetworkTraceImpl extends ProfilingTraceImpl implements NetworkTrace
{
  /**
   * Holds the thread filter and the host resolution switch that enable forwards.
   */
  private NetworkTraceSpec spec;
  private long nrOfReadBytes;
  private long nrOfWrittenBytes;
  private long readDuration;
  private long writeDuration;
  
  /**
   * Field order: start bookmark, end-bookmark flag and optional end bookmark, two timestamps,
   * enabled flag, name, read bytes, written bytes, read duration, write duration, thread filter
   * string.
   */
  public static NetworkTraceImpl read(ResourceReader reader) throws IOException
  {
    Bookmark startBookmark = reader.getSession().readBookmark(reader);
    boolean endBookmarkAvail = reader.readBoolean();
    Bookmark endBookmark = null;
    if (endBookmarkAvail)
    {
      endBookmark = reader.getSession().readBookmark(reader);
    }    
    long startTimestamp = reader.readInt64();
    long endTimestamp = reader.readInt64();
    ProfilingTraceState state = reader.readBoolean() ? ProfilingTraceState.ENABLED : ProfilingTraceState.DISABLED;
    String name = reader.readString();
    long nrOfReadBytes = reader.readInt64();
    long  nrOfWrittenBytes = reader.readInt64();
    long readDuration = reader.readInt64();
    long writeDuration = reader.readInt64();    
    String threadFilterString = reader.readString();
    NetworkTraceSpec spec = new NetworkTraceSpec();
    // write stores "**" when no filter is set. A ThreadFilter is installed only when isFiltering
    // accepts the string.
    if(ProfilingTraceSpec.isFiltering(threadFilterString)) {
      spec.setThreadFilter(new ThreadFilter(threadFilterString));
    }    
    // Only the thread filter is restored into the new spec; every other spec setting keeps the
    // value a new NetworkTraceSpec starts with.
    NetworkTraceImpl retValue = new NetworkTraceImpl(name, spec, reader.getSession());
    retValue.setStartBookmark(startBookmark);
    retValue.setEndBookmark(endBookmark);
    retValue.setStartTimeStamp(startTimestamp);
    retValue.setEndTimeStamp(endTimestamp);
    retValue.setNrOfReadBytes(nrOfReadBytes);
    retValue.setNrOfWrittenBytes(nrOfWrittenBytes);
    retValue.setReadDuration(readDuration);
    retValue.setWriteDuration(writeDuration);
    retValue.setTraceState(state);
    return retValue;
  }
  
  public NetworkTraceImpl(final String name, final NetworkTraceSpec spec, final ProfilingSession session)
  {
    super(name, session);
    this.spec = spec;
  }
  
  /**
   * Adds both directions; for example, 1500 bytes read plus 500 written gives 2000.
   */
  @Override
  public long getNrOfTransferredBytes()
  {
    return nrOfReadBytes + nrOfWrittenBytes;
  }

  @Override
  public long getNrOfReadBytes()
  {
    return nrOfReadBytes;
  }

  @Override
  public long getNrOfWrittenBytes()
  {
    return nrOfWrittenBytes;
  }

  /**
   * Read and write durations added, for example 7 + 3 gives 10, in the unit the setters were
   * given.
   */
  @Override
  public long getDuration()
  {
    return readDuration + writeDuration;
  }

  @Override
  public long getReadDuration()
  {
    return readDuration;
  }

  @Override
  public long getWriteDuration()
  {
    return writeDuration;
  }
  
  @Override
  public NetworkTraceSpec getSpecification()
  {
    return spec;
  }
  
  @Override
  public ProfilingTraceType getType()
  {
    return ProfilingTraceType.NETWORK_TRACE;
  }
  
  public void setReadDuration(long readDuration)
  {
    this.readDuration = readDuration;
  }

  public void setWriteDuration(long writeDuration)
  {
    this.writeDuration = writeDuration;
  }

  public void setNrOfReadBytes(long nrOfReadBytes)
  {
    this.nrOfReadBytes = nrOfReadBytes;
  }

  public void setNrOfWrittenBytes(long nrOfWrittenBytes)
  {
    this.nrOfWrittenBytes = nrOfWrittenBytes;
  }

  /**
   * The counters follow the inherited part in the order read expects, and a null filter becomes
   * "**".
   */
  @Override
  public void write(ResourceWriter writer) throws IOException
  {
    super.write(writer);
    writer.writeInt64(nrOfReadBytes);
    writer.writeInt64(nrOfWrittenBytes);  
    writer.writeInt64(readDuration);
    writer.writeInt64(writeDuration);
    writer.writeString(spec.getThreadFilter() == null ? "**" : spec.getThreadFilter().asString());
  }

  /**
   * Builds the configuration from the spec at call time, so spec changes made before enabling are
   * the ones sent.
   */
  @Override
  public Response enable(RemoteConnectionHandler handler, CommandFactoryProvider provider)
  {
    NetworkTraceConfiguration config = new NetworkTraceConfiguration();
    config.setThreadFilter(spec.getThreadFilter());
    config.setResolveAllHosts(spec.isResolveAllHosts());
    Command cmd = provider.getNetworkFactory().createEnableNetworkTraceCommand(config);
    return handler.sendCommand(cmd, true); 
  }

  @Override
  public Response disable(RemoteConnectionHandler handler, CommandFactoryProvider provider)
  {
    return handler.sendCommand(provider.getNetworkFactory().createDisableNetworkTraceCommand(), true); 
  }
}
