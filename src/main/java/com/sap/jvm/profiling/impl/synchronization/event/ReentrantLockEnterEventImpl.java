/*
 * Reentrant-lock enter packets reuse SyncEnterEventImpl for decoding, printing and encoding; this
 * class adds only the packet type and its write code. There are two read paths: one takes the id
 * from the caller and passes the caller's safepoint-time flag on, the other reads the id from the
 * stream and treats the safepoint time as already calculated. Both give the finished event to an
 * optional handler.
 */
package com.sap.jvm.profiling.impl.synchronization.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.synchronization.event.ReentrantLockEnterEvent;
import com.sap.jvm.profiling.synchronization.event.SynchronizationEventHandler;

import java.io.IOException;

public final class ReentrantLockEnterEventImpl extends SyncEnterEventImpl
  implements ReentrantLockEnterEvent
{

  /**
   * Here the id is not in the stream; the caller supplies it and the superclass stores it
   * unchanged.
   */
  public static ReentrantLockEnterEventImpl read(ResourceReader reader,
                                                 MappingInformation mapInfo,
                                                 SynchronizationEventHandler handler,
                                                 boolean hasCalculatedTime,
                                                 long id)
    throws IOException
  {
    ReentrantLockEnterEventImpl retValue = new ReentrantLockEnterEventImpl(reader,
                                                                           mapInfo,
                                                                           hasCalculatedTime,
                                                                           id);
    if (handler != null)
    {
      handler.handle(retValue);
    }
    return retValue;
  }

  /**
   * This overload reads the id from the stream first, and the fixed true means the safepoint time
   * is taken as stored, with no tick conversion.
   */
  public static ReentrantLockEnterEventImpl read(ResourceReader reader,
                                                 MappingInformation mapInfo,
                                                 SynchronizationEventHandler handler)
    throws IOException
  {
    ReentrantLockEnterEventImpl retValue = new ReentrantLockEnterEventImpl(reader,
                                                                           mapInfo);
    if (handler != null)
    {
      handler.handle(retValue);
    }
    return retValue;
  }

  private ReentrantLockEnterEventImpl(ResourceReader reader,
                                      MappingInformation mapInfo,
                                      boolean hasCalculatedTime,
                                      long id)
    throws IOException
  {
    super("reentrant lock enter event",
          reader,
          mapInfo,
          hasCalculatedTime,
          id);
  }

  private ReentrantLockEnterEventImpl(ResourceReader reader,
                                      MappingInformation mapInfo)
    throws IOException
  {
    super("reentrant lock enter event", reader, mapInfo, true);
  }

  @Override
  public ProfilingPacketType getType()
  {
    return ProfilingPacketType.REENTRANT_LOCK_ENTER_EVENT;
  }

  @Override
  public void write(ResourceWriter writer)
    throws IOException
  {
    // The superclass writes the id first in every case, including when the id was supplied by the
    // caller, so the output is read back by the stream-id overload.
    write(writer,
          (short) 629);
  }

}
