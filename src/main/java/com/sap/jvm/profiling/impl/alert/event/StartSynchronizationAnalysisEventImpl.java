/*
 * Reads a start synchronization analysis alert event from a resource reader, hands it to every
 * alert handler in array order and, when a writer is given, copies it out. The constructor is
 * protected, so read is the way to make one.
 */
package com.sap.jvm.profiling.impl.alert.event;

import com.sap.jvm.profiling.alert.event.AlertEventHandler;
import com.sap.jvm.profiling.alert.event.StartSynchronizationAnalysisEvent;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public class StartSynchronizationAnalysisEventImpl extends AlertEventBaseImpl implements StartSynchronizationAnalysisEvent {

  /**
   * Tag 731. Handlers see the event before the optional write; a handler exception propagates
   * and the event is not written.
   */
  public static StartSynchronizationAnalysisEventImpl read(ResourceReader reader, AlertEventHandler[] handlers,
      PacketResourceWriter writer, long id) throws IOException {
    // The reader goes to the base constructor, so the event's data is read before any handler sees
    // it.
    StartSynchronizationAnalysisEventImpl newObj = new StartSynchronizationAnalysisEventImpl(reader, (short) 731, id);
    for (AlertEventHandler handler : handlers) {
      handler.handle(newObj);
    }
    if (writer != null) {
      newObj.write(writer);
    }
    return newObj;
  }

  protected StartSynchronizationAnalysisEventImpl(ResourceReader reader, short packetTag, long id) throws IOException {
    super(reader, packetTag, id);
  }

  @Override
  public String getPacketName() {
    return "start synchronization analysis event";
  }
}
