/*
 * Decodes the reply to enabling permanent generation class statistics and mirrors the old
 * generation variant. The base class EnableClassStatisticReponseBaseImpl reads and writes the
 * shared fields, while this class adds the description, the packet type and its own short packet
 * code.
 */
package com.sap.jvm.profiling.impl.memory.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.memory.event.ClassStatisticEventHandler;
import com.sap.jvm.profiling.memory.response.EnablePermGenClassStatisticResponse;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class EnablePermGenClassStatisticResponseImpl extends EnableClassStatisticReponseBaseImpl implements
    EnablePermGenClassStatisticResponse
{
  public static EnablePermGenClassStatisticResponseImpl read(final ResourceReader reader,
      final ClassStatisticEventHandler[] handlers) throws IOException
  {
    EnablePermGenClassStatisticResponseImpl response = new EnablePermGenClassStatisticResponseImpl(reader);

    // Handlers run one after another on the same instance once decoding is complete, so each sees
    // identical state; with an empty array nothing is notified.
    for (ClassStatisticEventHandler handler : handlers)
      handler.handle(response);

    return response;
  }

  public EnablePermGenClassStatisticResponseImpl(final ResourceReader reader) throws IOException
  {
    super("enable permanent generation class statistic response", reader);
  }

  @Override
  public ProfilingPacketType getType()
  {
    return ProfilingPacketType.ENABLE_PERM_GEN_CLASS_STAT_TRACE_RESPONSE;
  }

  @Override
  public void write(final PacketResourceWriter writer) throws IOException
  {
    writer.initializePacket((short) 1007);
    writeInternal(writer);
    writer.finalizePacket();
  }
}
