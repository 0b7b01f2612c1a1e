/*
 * Reads a trace error event through TraceEventBaseImpl, notifies every handler, and optionally
 * writes it back with the tag it was read under. The two read overloads differ only in tag and id.
 */
package com.sap.jvm.profiling.impl.alert.event;

import com.sap.jvm.profiling.alert.event.AlertEventHandler;
import com.sap.jvm.profiling.alert.event.TraceEventError;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public class TraceEventErrorImpl extends TraceEventBaseImpl implements
    TraceEventError {

  public static TraceEventErrorImpl read(ResourceReader reader,
      AlertEventHandler[] handlers, PacketResourceWriter writer, long id)
      throws IOException {
    // Tag 0x02A3 with a caller id; a positive id is kept by the base constructor instead of being
    // read from the stream.
    TraceEventErrorImpl newObj = new TraceEventErrorImpl(reader, (short) 0x02A3, id);
    return informHandler(handlers, writer, newObj);
  }

  public static TraceEventErrorImpl read(ResourceReader reader,
      AlertEventHandler[] handlers, PacketResourceWriter writer)
      throws IOException {
    // Tag 0x02A2 with -1, which makes the base constructor read the id from the stream.
    TraceEventErrorImpl newObj = new TraceEventErrorImpl(reader, (short) 0x02A2, -1);
    return informHandler(handlers, writer, newObj);
  }

  private static TraceEventErrorImpl informHandler(
      AlertEventHandler[] handlers, PacketResourceWriter writer,
      TraceEventErrorImpl newObj) throws IOException {
    for (AlertEventHandler handler : handlers) {
      handler.handle(newObj);
    }
    // Skipped for a null writer, and reached only after all handlers have returned.
    if (writer != null) {
      newObj.write(writer);
    }
    return newObj;
  }

  protected TraceEventErrorImpl(ResourceReader reader, short packetTag, long id) throws IOException {
    super(reader, packetTag, id);
  }

  @Override
  public String getPacketName() {
    return "trace error event";
  }
}
