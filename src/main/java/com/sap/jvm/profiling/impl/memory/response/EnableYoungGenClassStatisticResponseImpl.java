/*
 * Decodes the reply to enabling young generation class statistics. It adds one flag after the
 * fields handled by EnableClassStatisticReponseBaseImpl, telling whether dumps happen only on full
 * GCs. read decodes the reply and then notifies each ClassStatisticEventHandler in order, and
 * write re-encodes the base fields first and the flag last.
 */
package com.sap.jvm.profiling.impl.memory.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.memory.event.ClassStatisticEventHandler;
import com.sap.jvm.profiling.memory.response.EnableYoungGenClassStatisticResponse;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class EnableYoungGenClassStatisticResponseImpl extends EnableClassStatisticReponseBaseImpl implements
    EnableYoungGenClassStatisticResponse
{
  private final boolean onlyOnFullGC;

  public static EnableYoungGenClassStatisticResponseImpl read(final ResourceReader reader,
      final ClassStatisticEventHandler[] handlers) throws IOException
  {
    EnableYoungGenClassStatisticResponseImpl response = new EnableYoungGenClassStatisticResponseImpl(reader);

    for (ClassStatisticEventHandler handler : handlers)
      handler.handle(response);

    return response;
  }

  public EnableYoungGenClassStatisticResponseImpl(final ResourceReader reader) throws IOException
  {
    super("enable young generation class statistic response", reader);
    // This boolean is read with no hasNext check, unlike the optional flags in sibling responses,
    // so the incoming data must include it after the base fields.
    this.onlyOnFullGC = reader.readBoolean();
  }

  @Override
  public ProfilingPacketType getType()
  {
    return ProfilingPacketType.ENABLE_YOUNG_GEN_CLASS_STAT_TRACE_RESPONSE;
  }

  @Override
  public boolean dumpOnlyOnFullGC()
  {
    return this.onlyOnFullGC;
  }

  @Override
  public void write(final PacketResourceWriter writer) throws IOException
  {
    writer.initializePacket((short) 1003);
    writeInternal(writer);
    // Written after writeInternal to match the order in which the constructor reads.
    writer.writeBoolean(this.onlyOnFullGC);
    writer.finalizePacket();
  }
}
