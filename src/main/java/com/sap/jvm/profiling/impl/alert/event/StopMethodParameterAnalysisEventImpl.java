/*
 * Creates a stop method parameter analysis alert from reader input and routes it to registered
 * handlers and an optional packet writer. Control always runs read, then the constructor, then
 * informHandler, which returns the same instance it received.
 */
package com.sap.jvm.profiling.impl.alert.event;

import com.sap.jvm.profiling.alert.event.AlertEventHandler;
import com.sap.jvm.profiling.alert.event.StopMethodParameterAnalysisEvent;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public class StopMethodParameterAnalysisEventImpl extends AlertEventBaseImpl
    implements StopMethodParameterAnalysisEvent {

  public static StopMethodParameterAnalysisEventImpl read(ResourceReader reader,
      AlertEventHandler[] handlers, PacketResourceWriter writer, long id)
      throws IOException {
    // With an explicit id the packet tag is 0x02D5; the overload below pairs 0x02D4 with an id of
    // -1.
    StopMethodParameterAnalysisEventImpl newObj =
        new StopMethodParameterAnalysisEventImpl(reader, (short) 0x02D5, id);
    return informHandler(handlers, writer, newObj);
  }

  public static StopMethodParameterAnalysisEventImpl read(ResourceReader reader,
      AlertEventHandler[] handlers, PacketResourceWriter writer)
      throws IOException {
    StopMethodParameterAnalysisEventImpl newObj =
        new StopMethodParameterAnalysisEventImpl(reader, (short) 0x02D4, -1);
    return informHandler(handlers, writer, newObj);
  }

  private static StopMethodParameterAnalysisEventImpl informHandler(
      AlertEventHandler[] handlers, PacketResourceWriter writer,
      StopMethodParameterAnalysisEventImpl newObj) throws IOException {
    // A null handlers array throws NullPointerException here, before anything is written.
    for (AlertEventHandler handler : handlers) {
      handler.handle(newObj);
    }
    if (writer != null) {
      newObj.write(writer);
    }
    return newObj;
  }

  /**
   * Protected, so a subclass can supply its own tag and id while reusing the base constructor.
   */
  protected StopMethodParameterAnalysisEventImpl(ResourceReader reader,
      short packetTag, long id) throws IOException {
    super(reader, packetTag, id);
  }

  @Override
  public String getPacketName() {
    return "stop metjhod parameter analysis event";
  }
}
