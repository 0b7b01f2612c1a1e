/*
 * Reentrant-lock entered packets reuse SyncEnteredEventImpl for decoding thread, timestamp and
 * safepoint time; this class adds only the packet type and the code used when writing. read builds
 * the event and passes it to the handler when one is given.
 */
package com.sap.jvm.profiling.impl.synchronization.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.synchronization.event.ReentrantLockEnteredEvent;
import com.sap.jvm.profiling.synchronization.event.SynchronizationEventHandler;

import java.io.IOException;

public final class ReentrantLockEnteredEventImpl extends SyncEnteredEventImpl
  implements ReentrantLockEnteredEvent
{

  public static ReentrantLockEnteredEventImpl read(ResourceReader reader,
                                                   MappingInformation mapInfo,
                                                   SynchronizationEventHandler handler,
                                                   boolean hasCalculatedTime)
    throws IOException
  {
    // The superclass constructor reads the whole packet before the handler is called.
    ReentrantLockEnteredEventImpl retValue = new ReentrantLockEnteredEventImpl(reader,
                                                                               mapInfo,
                                                                               hasCalculatedTime);
    if (handler != null)
    {
      handler.handle(retValue);
    }
    return retValue;
  }

  private ReentrantLockEnteredEventImpl(ResourceReader reader,
                                        MappingInformation mapInfo,
                                        boolean hasCalculatedTime)
    throws IOException
  {
    super("reentrant lock entered event",
          reader,
          mapInfo,
          hasCalculatedTime);
  }

  @Override
  public ProfilingPacketType getType()
  {
    return ProfilingPacketType.REENTRANT_LOCK_ENTERED_EVENT;
  }

  @Override
  public void write(ResourceWriter writer)
    throws IOException
  {
    // Safepoint time is written already scaled, so a re-read needs hasCalculatedTime true.
    write(writer,
          (short) 627);
  }

}
