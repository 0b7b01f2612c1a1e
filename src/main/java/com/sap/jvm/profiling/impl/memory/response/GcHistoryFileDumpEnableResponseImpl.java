/*
 * Decodes the reply to a GC history file dump request, which carries only the fields ResponseImpl
 * handles. The constructor is private, so instances come only from the static read. read decodes
 * the reply and then passes the result to every GcHistoryFileDumpEventHandler in array order.
 * print shows just the response header, and write frames the base fields under this class's packet
 * code.
 */
package com.sap.jvm.profiling.impl.memory.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.memory.event.GcHistoryFileDumpEventHandler;
import com.sap.jvm.profiling.memory.response.GcHistoryFileDumpResponse;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class GcHistoryFileDumpEnableResponseImpl extends ResponseImpl implements GcHistoryFileDumpResponse
{
  private GcHistoryFileDumpEnableResponseImpl(final ResourceReader reader) throws IOException
  {
    super("gc history file response", reader);
  }

  public static GcHistoryFileDumpEnableResponseImpl read(final ResourceReader reader,
      final GcHistoryFileDumpEventHandler[] handlers) throws IOException
  {
    GcHistoryFileDumpEnableResponseImpl result = new GcHistoryFileDumpEnableResponseImpl(reader);

    // Each handler receives the same object; an exception from one handler propagates out and the
    // remaining handlers are skipped.
    for (GcHistoryFileDumpEventHandler handler : handlers)
      handler.handle(result);

    return result;
  }

  @Override
  public ProfilingPacketType getType()
  {
    return ProfilingPacketType.GC_HISTORY_FILE_DUMP_RESPONCE;
  }

  @Override
  public void print(final ProfilingPrintStream stream)
  {
    stream.printlnResponseHeader(this);
  }

  @Override
  public void write(final PacketResourceWriter writer) throws IOException
  {
    writer.initializePacket((short) 1068);
    writeInternal(writer);
    writer.finalizePacket();
  }
}
