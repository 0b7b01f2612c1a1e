/*
 * Reads a stop class statistic analysis alert event, passes it to each alert handler in array
 * order, then copies it to the writer if one is given; the protected constructor leaves read as
 * the way to build one.
 */
package com.sap.jvm.profiling.impl.alert.event;

import com.sap.jvm.profiling.alert.event.AlertEventHandler;
import com.sap.jvm.profiling.alert.event.StopClassStatisticAnalysisEvent;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public class StopClassStatisticAnalysisEventImpl extends AlertEventBaseImpl implements StopClassStatisticAnalysisEvent {

  /**
   * Tag 753. Handlers see the event before the optional write; a handler exception propagates
   * and the event is not written.
   */
  public static StopClassStatisticAnalysisEventImpl read(ResourceReader reader, AlertEventHandler[] handlers,
      PacketResourceWriter writer, long id) throws IOException {
    // Reading happens in the base constructor, before the handler loop, so handlers get a fully
    // read event.
    StopClassStatisticAnalysisEventImpl newObj = new StopClassStatisticAnalysisEventImpl(reader, (short) 753, id);
    for (AlertEventHandler handler : handlers) {
      handler.handle(newObj);
    }
    if (writer != null) {
      newObj.write(writer);
    }
    return newObj;
  }

  protected StopClassStatisticAnalysisEventImpl(ResourceReader reader, short packetTag, long id) throws IOException {
    super(reader, packetTag, id);
  }

  @Override
  public String getPacketName() {
    return "stop class statistic analysis event";
  }
}
