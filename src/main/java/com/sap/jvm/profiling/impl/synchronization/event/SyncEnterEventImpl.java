/*
 * Shared base for enter events: it decodes thread, timestamp, an optional blocker thread, stack
 * trace, safepoint time, object id and lock count, and prints or encodes them for subclasses that
 * provide the packet type and write code. There are two constructors. One takes the id as an
 * argument; the other reads the id from the stream before the other fields. write always emits the
 * id first, so its output has the layout of the stream-id constructor.
 */
package com.sap.jvm.profiling.impl.synchronization.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.core.event.ObjectIdentificationEventImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.synchronization.event.SyncEnterEvent;

import java.io.IOException;

public abstract class SyncEnterEventImpl extends ProfilingPacketImpl
  implements SyncEnterEvent
{

  /**
   * The id comes either from the caller or from the first eight bytes of the packet, depending on
   * the constructor.
   */
  private final long id;
  private final char threadIndex;
  private final long timeStamp;
  private final int stackTraceIndex;
  /**
   * Holds 0 when no blocker is present, so hasBlockerThread must be checked before using this
   * value.
   */
  private final char blockerThreadIndex;
  private final boolean blockerThreadAvail;
  private final long cumulatedSafepointTime;
  private final long objectId;
  private final long lockCount;

  protected SyncEnterEventImpl(String name,
                               ResourceReader reader,
                               MappingInformation mapInfo,
                               boolean hasCalculatedTime,
                               long id)
    throws IOException
  {
    super(name);
    this.id = id;
    threadIndex = reader.readUint16();
    timeStamp = reader.readInt64();
    blockerThreadAvail = reader.readBoolean();
    // The blocker index is in the stream only when the flag is true; otherwise nothing is read and
    // 0 is stored.
    blockerThreadIndex = blockerThreadAvail ? reader.readUint16() : 0;
    stackTraceIndex = reader.readStackTraceIndex();
    if (hasCalculatedTime)
    {
      cumulatedSafepointTime = reader.readInt64();
    }
    else
    {
      // Raw ticks are scaled by the OS counter period and truncated, e.g. 1000 ticks at 0.25 give
      // 250.
      double tickLength = reader.getSession().getSystemInfo().getOSCounterPeriod();
      cumulatedSafepointTime = (long) (reader.readInt64() * tickLength);
    }
    objectId = ObjectIdentificationEventImpl.readObjectId(reader);
    lockCount = reader.readInt64();
  }
  
  protected SyncEnterEventImpl(String name,
                               ResourceReader reader,
                               MappingInformation mapInfo,
                               boolean hasCalculatedTime)
    throws IOException
  {
    super(name);
    // The id is the first field of this layout, ahead of the thread index, matching what write
    // emits.
    id = reader.readInt64();
    threadIndex = reader.readUint16();
    timeStamp = reader.readInt64();
    blockerThreadAvail = reader.readBoolean();
    blockerThreadIndex = blockerThreadAvail ? reader.readUint16() : 0;
    stackTraceIndex = reader.readStackTraceIndex();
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
    lockCount = reader.readInt64();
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
  public boolean hasBlockerThread()
  {
    return blockerThreadAvail;
  }
  
  @Override
  public char getBlockerThreadIndex()
  {
    return blockerThreadIndex;
  }

  @Override
  public void print(ProfilingPrintStream stream)
  {
    stream.printlnPacketHeader(this);
    stream.formatln("Id                  : %d", id);
    stream.formatln("Timestamp           : %*t", timeStamp);
    stream.formatln("Blocked Thread      : %*T", (int) threadIndex);
    stream.formatln("Stack trace : %*S",
                    getStackTraceIndex());
    // Without a blocker the line is left out, so a stored 0 is never printed as a thread.
    if (blockerThreadAvail)
    {
      stream.formatln("Blocker Thread      : %*T",
                      (int) blockerThreadIndex);
    }
    stream.formatln("Cumulated safepoint time : %*D", cumulatedSafepointTime);
    stream.formatln("Object id          : %d", objectId);
    stream.formatln("Lock count         : %d", lockCount);
  }

  /**
   * Fields go out in constructor order, and the safepoint time is already scaled, so the stream-id
   * constructor with hasCalculatedTime true reads this output back.
   */
  protected void write(ResourceWriter writer, short type)
    throws IOException
  {
    writer.initializePacket(type);
    writer.writeInt64(id);
    writer.writeUint16(threadIndex);
    writer.writeInt64(timeStamp);
    writer.writeBoolean(blockerThreadAvail);
    // The blocker index is written only when present, matching the conditional read.
    if (blockerThreadAvail)
    {
      writer.writeUint16(blockerThreadIndex);
    }
    writer.writeInt32(stackTraceIndex);
    writer.writeInt64(cumulatedSafepointTime);
    ObjectIdentificationEventImpl.writeObjectId(writer, objectId);
    writer.writeInt64(lockCount);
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
  public long getLockCount()
  {
    return lockCount;
  }
  
  @Override
  public long getId()
  {
    return id;
  }

}
