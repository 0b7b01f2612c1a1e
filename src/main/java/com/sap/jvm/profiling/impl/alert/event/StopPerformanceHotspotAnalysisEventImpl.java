/*
 * Produces a stop performance hotspot analysis alert event from a packet reader and forwards it to
 * every handler and, if present, to a packet writer. Both public read methods construct the event
 * with a tag and an id, then share informHandler for dispatch and optional output.
 */
package com.sap.jvm.profiling.impl.alert.event;

import com.sap.jvm.profiling.alert.event.AlertEventHandler;
import com.sap.jvm.profiling.alert.event.StopPerformanceHotspotAnalysisEvent;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public class StopPerformanceHotspotAnalysisEventImpl extends
    AlertEventBaseImpl implements StopPerformanceHotspotAnalysisEvent {

  public static StopPerformanceHotspotAnalysisEventImpl read(
      ResourceReader reader,
      AlertEventHandler[] handlers,
      PacketResourceWriter writer,
      long id
  ) throws IOException {
    // Id-bearing variant, tag 0x02D1.
    StopPerformanceHotspotAnalysisEventImpl newObj =
        new StopPerformanceHotspotAnalysisEventImpl(reader, (short) 0x02D1, id);
    return informHandler(handlers, writer, newObj);
  }

  public static StopPerformanceHotspotAnalysisEventImpl read(
      ResourceReader reader,
      AlertEventHandler[] handlers,
      PacketResourceWriter writer
  ) throws IOException {
    // Variant without a caller id: tag 0x02D0 and id -1.
    StopPerformanceHotspotAnalysisEventImpl newObj =
        new StopPerformanceHotspotAnalysisEventImpl(reader, (short) 0x02D0, -1);
    return informHandler(handlers, writer, newObj);
  }

  private static StopPerformanceHotspotAnalysisEventImpl informHandler(
      AlertEventHandler[] handlers, PacketResourceWriter writer,
      StopPerformanceHotspotAnalysisEventImpl newObj) throws IOException {
    // Handlers run in array order; a handler that throws stops both the remaining handlers and the
    // write.
    for (AlertEventHandler handler : handlers) {
      handler.handle(newObj);
    }
    // With a null writer there is no output, and the event is still returned.
    if (writer != null) {
      newObj.write(writer);
    }
    return newObj;
  }


  protected StopPerformanceHotspotAnalysisEventImpl(ResourceReader reader,
      short packetTag, long id) throws IOException {
    super(reader, packetTag, id);
  }

  @Override
  public String getPacketName() {
    return "stop performance hotspot analysis event";
  }
}
