/*
 * Reads a stop profiling event, which derives from ProfilingBaseEventImpl rather than the
 * analysis-event base, and dispatches it to handlers before an optional write. Either read
 * overload ends in informHandler, which hands back the same object.
 */
package com.sap.jvm.profiling.impl.alert.event;

import com.sap.jvm.profiling.alert.event.AlertEventHandler;
import com.sap.jvm.profiling.alert.event.StopProfilingEvent;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public class StopProfilingEventImpl extends ProfilingBaseEventImpl implements
    StopProfilingEvent {

  public static StopProfilingEventImpl read(ResourceReader reader,
      AlertEventHandler[] handlers, PacketResourceWriter writer, long id)
      throws IOException {
    // Tag 0x02B0 goes with a known id; the overload below uses 0x02AF and -1.
    StopProfilingEventImpl newObj = new StopProfilingEventImpl(reader,
        (short) 0x02B0, id);
    return informHandler(handlers, writer, newObj);
  }

  public static StopProfilingEventImpl read(ResourceReader reader,
      AlertEventHandler[] handlers, PacketResourceWriter writer)
      throws IOException {
    StopProfilingEventImpl newObj = new StopProfilingEventImpl(reader,
        (short) 0x02AF, -1);
    return informHandler(handlers, writer, newObj);
  }

  private static StopProfilingEventImpl informHandler(
      AlertEventHandler[] handlers, PacketResourceWriter writer,
      StopProfilingEventImpl newObj) throws IOException {
    // Handlers are called first, in array order, and must all return normally for the write to
    // run.
    for (AlertEventHandler handler : handlers) {
      handler.handle(newObj);
    }
    if (writer != null) {
      newObj.write(writer);
    }
    return newObj;
  }

  /**
   * Protected, so subclasses can pick their own tag.
   */
  protected StopProfilingEventImpl(ResourceReader reader, short packetTag, long id) throws IOException {
    super(reader, packetTag, id);
  }

  @Override
  public String getPacketName() {
    return "stop profiling event";
  }
}
