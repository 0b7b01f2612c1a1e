/*
 * Reconstructs a stop synchronization analysis alert from a resource reader, passes it through
 * every registered handler, and writes it on when a writer exists. The read overloads only choose
 * the packet tag and id; everything after construction is shared in informHandler.
 */
package com.sap.jvm.profiling.impl.alert.event;

import com.sap.jvm.profiling.alert.event.AlertEventHandler;
import com.sap.jvm.profiling.alert.event.StopSynchronizationAnalysisEvent;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public class StopSynchronizationAnalysisEventImpl extends AlertEventBaseImpl
    implements StopSynchronizationAnalysisEvent {

  public static StopSynchronizationAnalysisEventImpl read(ResourceReader reader,
      AlertEventHandler[] handlers, PacketResourceWriter writer, long id)
      throws IOException {
    // 0x02DD with the supplied id; the no-id overload uses 0x02DC and -1.
    StopSynchronizationAnalysisEventImpl newObj =
        new StopSynchronizationAnalysisEventImpl(reader, (short) 0x02DD, id);
    return informHandler(handlers, writer, newObj);
  }

  public static StopSynchronizationAnalysisEventImpl read(ResourceReader reader,
      AlertEventHandler[] handlers, PacketResourceWriter writer)
      throws IOException {
    StopSynchronizationAnalysisEventImpl newObj =
        new StopSynchronizationAnalysisEventImpl(reader, (short) 0x02DC, -1);
    return informHandler(handlers, writer, newObj);
  }

  private static StopSynchronizationAnalysisEventImpl informHandler(
      AlertEventHandler[] handlers, PacketResourceWriter writer,
      StopSynchronizationAnalysisEventImpl newObj) throws IOException {
    // Every handler receives the identical instance that is later written and returned.
    for (AlertEventHandler handler : handlers) {
      handler.handle(newObj);
    }
    // Omitted for a null writer, so callers that only want to inspect events can pass null.
    if (writer != null) {
      newObj.write(writer);
    }
    return newObj;
  }

  protected StopSynchronizationAnalysisEventImpl(ResourceReader reader,
      short packetTag, long id) throws IOException {
    super(reader, packetTag, id);
  }

  @Override
  public String getPacketName() {
    return "stop synchronization analysis event";
  }
}
