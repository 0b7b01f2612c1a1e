/*
 * Decodes one monitor-wait-exit packet into an immutable event, passes it to an optional handler,
 * and can print or re-encode it. Unlike the enter packet it carries no stack trace or object id,
 * only thread, timestamp, safepoint time and an exit type. read builds the event through the
 * private constructor and then notifies the handler.
 */
package com.sap.jvm.profiling.impl.synchronization.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.synchronization.event.MonitorWaitExitEvent;
import com.sap.jvm.profiling.synchronization.event.MonitorWaitExitType;
import com.sap.jvm.profiling.synchronization.event.SynchronizationEventHandler;

import java.io.IOException;

public final class MonitorWaitExitEventImpl extends ProfilingPacketImpl
  implements MonitorWaitExitEvent
{

  private final char threadIndex;
  private final long timeStamp;
  private final long cumulatedSafepointTime;
  private final MonitorWaitExitType exitType;

  public static MonitorWaitExitEventImpl read(ResourceReader reader,
                                              MappingInformation mapInfo,
                                              SynchronizationEventHandler handler,
                                              boolean hasCalculatedTime)
    throws IOException
  {
    // The event is complete before the handler is called; a null handler skips notification.
    MonitorWaitExitEventImpl retValue = new MonitorWaitExitEventImpl(reader,
                                                                     mapInfo,
                                                                     hasCalculatedTime);
    if (handler != null)
    {
      handler.handle(retValue);
    }
    return retValue;
  }

  private MonitorWaitExitEventImpl(ResourceReader reader,
                                   MappingInformation mapInfo,
                                   boolean hasCalculatedTime)
    throws IOException
  {
    super("monitor wait exit event");
    threadIndex = reader.readUint16();
    timeStamp = reader.readInt64();
    // When hasCalculatedTime is false the raw tick count is multiplied by the OS counter period
    // and truncated to long, e.g. 7 ticks at 0.3 give 2.
    if (hasCalculatedTime)
    {
      cumulatedSafepointTime = reader.readInt64();
    }
    else
    {
      double tickLength = reader.getSession().getSystemInfo().getOSCounterPeriod();
      cumulatedSafepointTime = (long) (reader.readInt64() * tickLength);
    }
    // The exit type travels as a single signed byte mapped through MonitorWaitExitType.get, and
    // write turns it back into a byte with getValue.
    exitType = MonitorWaitExitType.get(reader.readInt8());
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
  public ProfilingPacketType getType()
  {
    return ProfilingPacketType.MONITOR_WAIT_EXIT_EVENT;
  }

  @Override
  public void print(ProfilingPrintStream stream)
  {
    stream.printlnPacketHeader(this);
    stream.formatln("Timestamp        : %*t", timeStamp);
    stream.formatln("Unblocked Thread : %*T", (int) threadIndex);
    stream.formatln("Cumulated safepoint time : %*D", cumulatedSafepointTime);
  }

  @Override
  public void write(ResourceWriter writer)
    throws IOException
  {
    // The safepoint time goes out already scaled, so a reader of this packet must treat it as
    // calculated time.
    writer.initializePacket((short) 622);
    writer.writeUint16(threadIndex);
    writer.writeInt64(timeStamp);
    writer.writeInt64(cumulatedSafepointTime);
    writer.writeInt8(exitType.getValue());
    writer.finalizePacket();
  }

  @Override
  public long getCumulatedSafepointTime()
  {
    return cumulatedSafepointTime;
  }
  
  @Override
  public MonitorWaitExitType getExitType()
  {
    return exitType;
  }

}
