/*
 * Reentrant-lock exit packets reuse SyncExitEventImpl for decoding and encoding; this class adds
 * only the packet type and the code used when writing. As with the enter event, one read path
 * takes the id from the caller with a caller-chosen time flag, and the other reads the id from the
 * stream and treats the safepoint time as already calculated. Each path gives the event to an
 * optional handler.
 */
package com.sap.jvm.profiling.impl.synchronization.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.synchronization.event.ReentrantLockExitEvent;
import com.sap.jvm.profiling.synchronization.event.SynchronizationEventHandler;

import java.io.IOException;

public final class ReentrantLockExitEventImpl extends SyncExitEventImpl
  implements ReentrantLockExitEvent
{

  /**
   * The id comes from the caller and is not read from the stream.
   */
  public static ReentrantLockExitEventImpl read(ResourceReader reader,
                                                MappingInformation mapInfo,
                                                SynchronizationEventHandler handler,
                                                boolean hasCalculatedTime,
                                                long id)
    throws IOException
  {
    ReentrantLockExitEventImpl retValue = new ReentrantLockExitEventImpl(reader,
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
   * This overload gets the id from the stream, and the safepoint time is taken as already
   * calculated.
   */
  public static ReentrantLockExitEventImpl read(ResourceReader reader,
                                                MappingInformation mapInfo,
                                                SynchronizationEventHandler handler)
    throws IOException
  {
    ReentrantLockExitEventImpl retValue = new ReentrantLockExitEventImpl(reader,
                                                                         mapInfo);
    if (handler != null)
    {
      handler.handle(retValue);
    }
    return retValue;
  }

  private ReentrantLockExitEventImpl(ResourceReader reader,
                                     MappingInformation mapInfo,
                                     boolean hasCalculatedTime,
                                     long id)
    throws IOException
  {
    // The constructors and write all pass false as the last superclass argument.
    super("reentrant lock exit event",
          reader,
          mapInfo,
          hasCalculatedTime,
          id,
          false);
  }

  private ReentrantLockExitEventImpl(ResourceReader reader,
                                     MappingInformation mapInfo)
    throws IOException
  {
    super("reentrant lock exit event", reader, mapInfo, true, false);
  }

  @Override
  public ProfilingPacketType getType()
  {
    return ProfilingPacketType.REENTRANT_LOCK_EXIT_EVENT;
  }

  @Override
  public void write(ResourceWriter writer)
    throws IOException
  {
    // The write code and the false flag go to the superclass writer, which encodes all fields.
    write(writer,
          (short) 630,
          false);
  }

}
