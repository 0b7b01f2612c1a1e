/*
 * Reads a stop allocation analysis alert event, passes it to each alert handler in array order,
 * then copies it to the writer if one is given; the protected constructor leaves read as the way
 * to build one.
 */
package com.sap.jvm.profiling.impl.alert.event;

import com.sap.jvm.profiling.alert.event.AlertEventHandler;
import com.sap.jvm.profiling.alert.event.StopAllocationAnalysisEvent;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public class StopAllocationAnalysisEventImpl extends AlertEventBaseImpl implements StopAllocationAnalysisEvent {

  /**
   * Tag 717. Handlers see the event before the optional write; a handler exception propagates
   * and the event is not written.
   */
  public static StopAllocationAnalysisEventImpl read(ResourceReader reader, AlertEventHandler[] handlers,
      PacketResourceWriter writer, long id) throws IOException {
    StopAllocationAnalysisEventImpl newObj = new StopAllocationAnalysisEventImpl(reader, (short) 717, id);
    for (AlertEventHandler handler : handlers) {
      handler.handle(newObj);
    }
    if (writer != null) {
      // A null writer means the event is only read and handled.
      newObj.write(writer);
    }
    return newObj;
  }

  protected StopAllocationAnalysisEventImpl(ResourceReader reader, short packetTag, long id) throws IOException {
    super(reader, packetTag, id);
  }

  @Override
  public String getPacketName() {
    // Fixed text naming this packet kind, the same for every instance.
    return "stop allocation analysis event";
  }
}
