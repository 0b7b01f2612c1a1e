/*
 * Reads a stop heap dump analysis alert event, notifies every handler in the array, and re-emits
 * the event when a writer is given. The two read methods differ only in the packet tag and id
 * passed to the constructor.
 */
package com.sap.jvm.profiling.impl.alert.event;

import com.sap.jvm.profiling.alert.event.AlertEventHandler;
import com.sap.jvm.profiling.alert.event.StopHeapDumpAnalysisEvent;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public class StopHeapDumpAnalysisEventImpl extends AlertEventBaseImpl implements
    StopHeapDumpAnalysisEvent {

  public static StopHeapDumpAnalysisEventImpl read(ResourceReader reader,
      AlertEventHandler[] handlers, PacketResourceWriter writer, long id)
      throws IOException {
    // Used when the caller already knows the id; tags the event 0x02ED.
    StopHeapDumpAnalysisEventImpl newObj = new StopHeapDumpAnalysisEventImpl(
        reader, (short) 0x02ED, id);
    return informHandler(handlers, writer, newObj);
  }

  public static StopHeapDumpAnalysisEventImpl read(ResourceReader reader,
      AlertEventHandler[] handlers, PacketResourceWriter writer)
      throws IOException {
    // No-id form: tag 0x02EC with -1 as the id argument for the base class.
    StopHeapDumpAnalysisEventImpl newObj = new StopHeapDumpAnalysisEventImpl(
        reader, (short) 0x02EC, -1);
    return informHandler(handlers, writer, newObj);
  }

  private static StopHeapDumpAnalysisEventImpl informHandler(
      AlertEventHandler[] handlers, PacketResourceWriter writer,
      StopHeapDumpAnalysisEventImpl newObj) throws IOException {
    for (AlertEventHandler handler : handlers) {
      handler.handle(newObj);
    }
    // Writing happens only after all handlers have returned normally; with a null writer the event
    // is just returned.
    if (writer != null) {
      newObj.write(writer);
    }
    return newObj;
  }

  protected StopHeapDumpAnalysisEventImpl(ResourceReader reader, short packetTag, long id) throws IOException {
    super(reader, packetTag, id);
  }

  @Override
  public String getPacketName() {
    return "stop heap dump analysis event";
  }
}
