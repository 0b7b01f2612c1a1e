/*
 * Holds the byte counts and read/write durations of an I/O trace, stores and restores them through
 * resource streams, and sends the remote commands that switch the trace on and off. The static
 * read factory rebuilds an instance from a stream in the same field order that write produces
 * after the inherited part, so the two must change together. The public setters fill the counters,
 * and the getters derive totals by adding the read and write halves. enable builds an
 * IOTraceConfiguration from the spec's thread filter, while disable sends a command with no
 * configuration.
 */
package com.sap.jvm.profiling.controller.impl.trace;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.action.CommandFactoryProvider;
import com.sap.jvm.profiling.controller.impl.RemoteConnectionHandler;
import com.sap.jvm.profiling.controller.trace.IOTrace;
import com.sap.jvm.profiling.controller.trace.IOTraceSpec;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceSpec;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceState;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.io.command.IOTraceConfiguration;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Implementation of an io trace
 */
public final class IOTraceImpl extends ProfilingTraceImpl implements IOTrace
{
  /**
   * Holds the thread filter. read creates it fresh, and enable forwards its filter to the remote
   * side.
   */
  private IOTraceSpec spec;
  private long nrOfReadBytes;
  private long nrOfWrittenBytes;
  private long readDuration;
  private long writeDuration;
  
  /**
   * Reads the fields in a fixed order: start bookmark, a flag telling whether an end bookmark
   * follows, the two timestamps, an enabled flag, the name, the four counters and the thread
   * filter string. Any reordering here or in write makes every later field be read from the wrong
   * position.
   */
  public static IOTraceImpl read(ResourceReader reader) throws IOException
  {
    Bookmark startBookmark = reader.getSession().readBookmark(reader);
    boolean endBookmarkAvail = reader.readBoolean();
    // Stays null when the flag is false, which marks a trace that had no end bookmark when it was
    // saved.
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
    IOTraceSpec spec = new IOTraceSpec();
    // write stores "**" when no filter is set. A ThreadFilter is installed only when isFiltering
    // accepts the string; otherwise the new spec keeps no filter.
    if(ProfilingTraceSpec.isFiltering(threadFilterString)) {
      spec.setThreadFilter(new ThreadFilter(threadFilterString));
    }    
    
    // The session comes from the reader, so the rebuilt trace belongs to the session being loaded.
    IOTraceImpl retValue = new IOTraceImpl(name, spec, reader.getSession());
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
  
  public IOTraceImpl(final String name, final IOTraceSpec spec, final ProfilingSession session)
  {
    super(name, session);
    this.spec = spec;    
  }
  
  /**
   * Adds both directions; for example, 4096 bytes read and 1024 written give 5120.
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
   * Sum of the read and write durations in whatever unit the setters received; for example, 30 +
   * 12 gives 42.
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
  public IOTraceSpec getSpecification()
  {
    return spec;
  }
  
  @Override
  public ProfilingTraceType getType()
  {
    return ProfilingTraceType.IO_TRACE;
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
   * Writes the inherited part first, then the counters in the order read expects them. A null
   * filter is stored as "**" so that read always finds a string.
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
   * Only the thread filter travels to the remote side; the counters are not sent.
   */
  @Override
  public Response enable(RemoteConnectionHandler handler, CommandFactoryProvider provider)
  {
    IOTraceConfiguration config = new IOTraceConfiguration();
    config.setThreadFilter(spec.getThreadFilter());
    return handler.sendCommand(provider.getIOFactory().createEnableIOTraceCommand(config), true); 
  }

  @Override
  public Response disable(RemoteConnectionHandler handler, CommandFactoryProvider provider)
  {
    return handler.sendCommand(provider.getIOFactory().createDisableIOTraceCommand(), true); 
  }  
  
}
