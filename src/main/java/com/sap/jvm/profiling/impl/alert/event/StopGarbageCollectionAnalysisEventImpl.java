/*
 * Decodes a stop garbage collection analysis alert from a resource reader, hands it to each
 * registered handler, then writes it back out if a writer is given. Both read overloads build the
 * event through one constructor and finish in informHandler.
 */
package com.sap.jvm.profiling.impl.alert.event;

import com.sap.jvm.profiling.alert.event.AlertEventHandler;
import com.sap.jvm.profiling.alert.event.StopGarbageCollectionAnalysisEvent;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public class StopGarbageCollectionAnalysisEventImpl extends
    AlertEventBaseImpl implements StopGarbageCollectionAnalysisEvent {

  public static StopGarbageCollectionAnalysisEventImpl read(
      ResourceReader reader,
      AlertEventHandler[] handlers,
      PacketResourceWriter writer,
      long id
  ) throws IOException {
    // Tag 0x02E9 goes with a caller-supplied id; the other overload uses tag 0x02E8 with -1.
    StopGarbageCollectionAnalysisEventImpl newObj =
        new StopGarbageCollectionAnalysisEventImpl(reader, (short) 0x02E9, id);
    return informHandler(handlers, writer, newObj);
  }

  public static StopGarbageCollectionAnalysisEventImpl read(
      ResourceReader reader,
      AlertEventHandler[] handlers,
      PacketResourceWriter writer
  ) throws IOException {
    StopGarbageCollectionAnalysisEventImpl newObj =
        new StopGarbageCollectionAnalysisEventImpl(reader, (short) 0x02E8, -1);
    return informHandler(handlers, writer, newObj);
  }

  private static StopGarbageCollectionAnalysisEventImpl informHandler(
      AlertEventHandler[] handlers, PacketResourceWriter writer,
      StopGarbageCollectionAnalysisEventImpl newObj
  ) throws IOException {
    // Handlers see the event in array order before it is written, so an exception from any handler
    // skips the write; an empty array goes straight to the write.
    for (AlertEventHandler handler : handlers) {
      handler.handle(newObj);
    }
    // A null writer makes this a pure read-and-dispatch.
    if (writer != null) {
      newObj.write(writer);
    }
    return newObj;
  }

  protected StopGarbageCollectionAnalysisEventImpl(ResourceReader reader,
      short packetTag, long id) throws IOException {
    super(reader, packetTag, id);
  }

  @Override
  public String getPacketName() {
    return "stop garbage collection analysis event";
  }
}
