/*
 * Reads a stop file analysis alert event, passes it to each alert handler in array order, then
 * copies it to the writer if one is given; the protected constructor leaves read as the way to
 * build one.
 */
package com.sap.jvm.profiling.impl.alert.event;

import com.sap.jvm.profiling.alert.event.AlertEventHandler;
import com.sap.jvm.profiling.alert.event.StopFileAnalysisEvent;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public class StopFileAnalysisEventImpl extends AlertEventBaseImpl implements StopFileAnalysisEvent {

  /**
   * Tag 737. Handlers see the event before the optional write; a handler exception propagates
   * and the event is not written.
   */
  public static StopFileAnalysisEventImpl read(ResourceReader reader, AlertEventHandler[] handlers,
      PacketResourceWriter writer, long id) throws IOException {
    StopFileAnalysisEventImpl newObj = new StopFileAnalysisEventImpl(reader, (short) 737, id);
    for (AlertEventHandler handler : handlers) {
      handler.handle(newObj);
    }
    // Without a writer the event is returned after the handlers and nothing is copied.
    if (writer != null) {
      newObj.write(writer);
    }
    return newObj;
  }

  protected StopFileAnalysisEventImpl(ResourceReader reader, short packetTag, long id) throws IOException {
    super(reader, packetTag, id);
  }

  @Override
  public String getPacketName() {
    return "stop file analysis event";
  }
}
