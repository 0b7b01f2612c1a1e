/*
 * Decodes one monitor-wait-enter packet from a ResourceReader into an immutable event, passes it
 * to an optional SynchronizationEventHandler, and can print it or encode it again. Only the static
 * read method builds instances: it runs the private constructor, which consumes the fields in a
 * fixed order, then gives the finished event to the handler. write emits the fields in the order
 * the constructor reads them.
 */
package com.sap.jvm.profiling.impl.synchronization.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.core.event.ObjectIdentificationEventImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.synchronization.event.MonitorWaitEnterEvent;
import com.sap.jvm.profiling.synchronization.event.SynchronizationEventHandler;

import java.io.IOException;

public final class MonitorWaitEnterEventImpl extends ProfilingPacketImpl
  implements MonitorWaitEnterEvent
{

  /**
   * A char holds the unsigned 16-bit value from readUint16 without sign loss, so 0 to 65535 all
   * fit.
   */
  private final char threadIndex;
  private final long timeStamp;
  private final int stackTraceIndex;
  private final long cumulatedSafepointTime;
  private final long objectId;
  private final long timeout;

  public static MonitorWaitEnterEventImpl read(ResourceReader reader,
                                               MappingInformation mapInfo,
                                               SynchronizationEventHandler handler,
                                               boolean hasCalculatedTime)
    throws IOException
  {
    // The handler only ever sees an event with every field already read; with a null handler the
    // event is just returned.
    MonitorWaitEnterEventImpl retValue = new MonitorWaitEnterEventImpl(reader,
                                                                       mapInfo,
                                                                       hasCalculatedTime);
    if (handler != null)
    {
      handler.handle(retValue);
    }
    return retValue;
  }

  private MonitorWaitEnterEventImpl(ResourceReader reader,
                                    MappingInformation mapInfo,
                                    boolean hasCalculatedTime)
    throws IOException
  {
    super("monitor wait enter event");
    // Each read consumes bytes of the packet, so this order has to match the packet layout and the
    // order used in write.
    threadIndex = reader.readUint16();
    timeStamp = reader.readInt64();
    stackTraceIndex = reader.readStackTraceIndex();
    // With hasCalculatedTime false the value is raw counter ticks scaled by the OS counter period,
    // e.g. 1000 ticks at 0.5 give 500; the cast truncates toward zero.
    if (hasCalculatedTime)
    {
      cumulatedSafepointTime = reader.readInt64();
    }
    else
    {
      double tickLength = reader.getSession().getSystemInfo().getOSCounterPeriod();
      cumulatedSafepointTime = (long) (reader.readInt64() * tickLength);
    }
    objectId = ObjectIdentificationEventImpl.readObjectId(reader);
    timeout = reader.readInt64();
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
  public int getStackTraceIndex()
  {
    return stackTraceIndex;
  }

  @Override
  public ProfilingPacketType getType()
  {
    return ProfilingPacketType.MONITOR_WAIT_ENTER_EVENT;
  }

  @Override
  public void print(ProfilingPrintStream stream)
  {
    stream.printlnPacketHeader(this);
    stream.formatln("Timestamp        : %*t", timeStamp);
    // The cast passes the index to the varargs call as an Integer rather than a Character.
    stream.formatln("Waiting Thread   : %*T", (int) threadIndex);
    stream.formatln("Stack trace      : %*S",
                    getStackTraceIndex());
    stream.formatln("Cumulated safepoint time : %*D", cumulatedSafepointTime);
    stream.formatln("Object id          : %d", objectId);
  }

  @Override
  public void write(ResourceWriter writer)
    throws IOException
  {
    // The safepoint time is written already scaled, so reading this packet back needs
    // hasCalculatedTime true to avoid scaling it twice.
    writer.initializePacket((short) 621);
    writer.writeUint16(threadIndex);
    writer.writeInt64(timeStamp);
    writer.writeInt32(stackTraceIndex);
    writer.writeInt64(cumulatedSafepointTime);
    ObjectIdentificationEventImpl.writeObjectId(writer, objectId);
    writer.writeInt64(timeout);
    writer.finalizePacket();
  }

  @Override
  public long getCumulatedSafepointTime()
  {
    return cumulatedSafepointTime;
  }
  
  @Override
  public long getObjectId()
  {
    return objectId;
  }

  @Override
  public long getTimeout()
  {
    return timeout;
  }

}
