/*
 * Turns the next stop network IO analysis packet on a resource reader into an event object,
 * dispatches it to each handler, and serializes it again if a writer is given. Each read overload
 * picks a tag and an id, then delegates to informHandler.
 */
package com.sap.jvm.profiling.impl.alert.event;

import com.sap.jvm.profiling.alert.event.AlertEventHandler;
import com.sap.jvm.profiling.alert.event.StopNetworkIoAnalysisEvent;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public class StopNetworkIoAnalysisEventImpl extends AlertEventBaseImpl
    implements StopNetworkIoAnalysisEvent {

  public static StopNetworkIoAnalysisEventImpl read(ResourceReader reader,
      AlertEventHandler[] handlers, PacketResourceWriter writer, long id)
      throws IOException {
    // 0x02E5 pairs with the caller's id; 0x02E4 in the second overload pairs with -1.
    StopNetworkIoAnalysisEventImpl newObj =
        new StopNetworkIoAnalysisEventImpl(reader, (short) 0x02E5, id);
    return informHandler(handlers, writer, newObj);
  }

  public static StopNetworkIoAnalysisEventImpl read(ResourceReader reader,
      AlertEventHandler[] handlers, PacketResourceWriter writer)
      throws IOException {
    StopNetworkIoAnalysisEventImpl newObj =
        new StopNetworkIoAnalysisEventImpl(reader, (short) 0x02E4, -1);
    return informHandler(handlers, writer, newObj);
  }

  private static StopNetworkIoAnalysisEventImpl informHandler(
      AlertEventHandler[] handlers, PacketResourceWriter writer,
      StopNetworkIoAnalysisEventImpl newObj) throws IOException {
    // Dispatch comes before serialization, so handlers observe the event even if the later write
    // fails with an IOException.
    for (AlertEventHandler handler : handlers) {
      handler.handle(newObj);
    }
    if (writer != null) {
      newObj.write(writer);
    }
    return newObj;
  }

  /**
   * The constructor adds nothing of its own beyond forwarding reader, tag and id to the base
   * class.
   */
  protected StopNetworkIoAnalysisEventImpl(ResourceReader reader,
      short packetTag, long id) throws IOException {
    super(reader, packetTag, id);
  }

  @Override
  public String getPacketName() {
    return "stop network IO analysis event";
  }
}
