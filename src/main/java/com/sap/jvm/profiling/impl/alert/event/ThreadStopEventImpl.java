/*
 * Decodes a thread stop alert event, dispatches it to each handler, and writes it out when a
 * writer is supplied. It builds on AlertEventImpl, and its private constructor means only the two
 * read methods here create instances.
 */
package com.sap.jvm.profiling.impl.alert.event;

import com.sap.jvm.profiling.alert.event.AlertEventHandler;
import com.sap.jvm.profiling.alert.event.ThreadStopEvent;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public class ThreadStopEventImpl extends AlertEventImpl implements
    ThreadStopEvent {

  public static ThreadStopEventImpl read(ResourceReader reader,
      AlertEventHandler[] handlers, PacketResourceWriter writer, long id)
      throws IOException {
    // With an id the tag is 0x02AB; without one, 0x0299 and -1 are used.
    ThreadStopEventImpl newObj = new ThreadStopEventImpl(reader,
        (short) 0x02AB, id);
    return informHandler(handlers, writer, newObj);
  }

  public static ThreadStopEventImpl read(ResourceReader reader,
      AlertEventHandler[] handlers, PacketResourceWriter writer)
      throws IOException {
    ThreadStopEventImpl newObj = new ThreadStopEventImpl(reader,
        (short) 0x0299, -1);
    return informHandler(handlers, writer, newObj);
  }

  private static ThreadStopEventImpl informHandler(
      AlertEventHandler[] handlers, PacketResourceWriter writer,
      ThreadStopEventImpl newObj) throws IOException {
    // Handler calls come before the write, so a throwing handler leaves the event unwritten.
    for (AlertEventHandler handler : handlers) {
      handler.handle(newObj);
    }
    // A null writer disables output.
    if (writer != null) {
      newObj.write(writer);
    }
    return newObj;
  }

  private ThreadStopEventImpl(ResourceReader reader, short packetTag, long id)
      throws IOException {
    super(reader, packetTag, id);
  }

  @Override
  public String getPacketName() {
    return "thread stop event";
  }
}
