/*
 * Shared base for entered events, which carry only the unblocked thread, a timestamp and the
 * safepoint time. Subclasses supply the packet type and write code, and this class does the
 * decoding, printing and encoding.
 */
package com.sap.jvm.profiling.impl.synchronization.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.synchronization.event.SyncEnteredEvent;

import java.io.IOException;

public abstract class SyncEnteredEventImpl extends ProfilingPacketImpl
  implements SyncEnteredEvent
{

  private final char threadIndex;
  private final long timeStamp;
  private final long cumulatedSafepointTime;

  protected SyncEnteredEventImpl(String name,
                                 ResourceReader reader,
                                 MappingInformation mapInfo,
                                 boolean hasCalculatedTime)
    throws IOException
  {
    super(name);
    threadIndex = reader.readUint16();
    timeStamp = reader.readInt64();
    // When the flag is false the raw ticks are scaled by the OS counter period and truncated, e.g.
    // 9 ticks at 0.5 give 4.
    if (hasCalculatedTime)
    {
      cumulatedSafepointTime = reader.readInt64();
    }
    else
    {
      double tickLength = reader.getSession().getSystemInfo().getOSCounterPeriod();
      cumulatedSafepointTime = (long) (reader.readInt64() * tickLength);
    }
  }

  @Override
  public char getThreadIndex()
  {
    return threadIndex;
  }

  @Override
  public long getTimeStamp()
  {
    return timeStamp;
  }

  @Override
  public void print(ProfilingPrintStream stream)
  {
    stream.printlnPacketHeader(this);
    // The cast passes the index as an Integer, not a Character.
    stream.formatln("Unblocked Thread : %*T", (int) threadIndex);
    stream.formatln("Timestamp        : %*t", timeStamp);
    stream.formatln("Cumulated safepoint time : %*D", cumulatedSafepointTime);
  }

  /**
   * The type code comes from the subclass. The safepoint time is written scaled, so it has to be
   * read back as calculated time.
   */
  protected void write(ResourceWriter writer, short type)
    throws IOException
  {
    writer.initializePacket(type);
    writer.writeUint16(threadIndex);
    writer.writeInt64(timeStamp);
    writer.writeInt64(cumulatedSafepointTime);
    writer.finalizePacket();
  }
  
  @Override
  public long getCumulatedSafepointTime()
  {
    return cumulatedSafepointTime;
  }

}
