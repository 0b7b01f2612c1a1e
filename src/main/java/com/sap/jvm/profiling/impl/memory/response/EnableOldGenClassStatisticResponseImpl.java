/*
 * Decodes the reply to enabling old generation class statistics; all field handling lives in
 * EnableClassStatisticReponseBaseImpl, so this class supplies only its label, packet type and
 * packet code. Decoded responses reach listeners through the static read, which passes the
 * finished object to each ClassStatisticEventHandler in array order.
 */
package com.sap.jvm.profiling.impl.memory.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.memory.event.ClassStatisticEventHandler;
import com.sap.jvm.profiling.memory.response.EnableOldGenClassStatisticResponse;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class EnableOldGenClassStatisticResponseImpl extends EnableClassStatisticReponseBaseImpl implements
    EnableOldGenClassStatisticResponse
{
  public static EnableOldGenClassStatisticResponseImpl read(final ResourceReader reader,
      final ClassStatisticEventHandler[] handlers) throws IOException
  {
    EnableOldGenClassStatisticResponseImpl response = new EnableOldGenClassStatisticResponseImpl(reader);

    // An empty handler array is allowed and just returns the decoded response; if a handler
    // throws, the exception leaves the loop and later handlers do not run.
    for (ClassStatisticEventHandler handler : handlers)
      handler.handle(response);

    return response;
  }

  public EnableOldGenClassStatisticResponseImpl(final ResourceReader reader) throws IOException
  {
    super("enable old generation class statistic response", reader);
  }

  @Override
  public ProfilingPacketType getType()
  {
    return ProfilingPacketType.ENABLE_OLD_GEN_CLASS_STAT_TRACE_RESPONSE;
  }

  @Override
  public void write(final PacketResourceWriter writer) throws IOException
  {
    writer.initializePacket((short) 1005);
    writeInternal(writer);
    writer.finalizePacket();
  }
}
