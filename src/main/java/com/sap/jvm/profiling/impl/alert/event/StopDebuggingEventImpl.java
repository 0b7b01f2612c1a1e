/*
 * Reads a stop debugging event, shows it to every alert handler in array order and copies it to
 * the writer when one is given. Unlike the analysis events it builds on DebuggingBaseEventImpl.
 */
package com.sap.jvm.profiling.impl.alert.event;

import com.sap.jvm.profiling.alert.event.AlertEventHandler;
import com.sap.jvm.profiling.alert.event.StopDebuggingEvent;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public class StopDebuggingEventImpl extends DebuggingBaseEventImpl implements StopDebuggingEvent {

  /**
   * Tag 692. Handlers see the event before the optional write; a handler exception propagates
   * and the event is not written.
   */
  public static StopDebuggingEventImpl read(ResourceReader reader, AlertEventHandler[] handlers,
      PacketResourceWriter writer, long id) throws IOException {
    // The reader is handed on to DebuggingBaseEventImpl, which reads before the handler loop
    // starts.
    StopDebuggingEventImpl newObj = new StopDebuggingEventImpl(reader, (short) 692, id);
    for (AlertEventHandler handler : handlers) {
      handler.handle(newObj);
    }
    if (writer != null) {
      newObj.write(writer);
    }
    return newObj;
  }

  protected StopDebuggingEventImpl(ResourceReader reader, short packetTag, long id) throws IOException {
    super(reader, packetTag, id);
  }

  @Override
  public String getPacketName() {
    return "stop debugging event";
  }
}
