/*
 * Represents the acknowledgement for writing an hprof heap dump, carrying only the common fields
 * ResponseImpl reads and writes. The constructor passes a descriptive label to the base class,
 * print shows just the response header, and write wraps the base fields in a packet under this
 * class's own short code.
 */
package com.sap.jvm.profiling.impl.memory.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.memory.response.WriteHprofHeapDumpResponse;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class WriteHprofHeapDumpResponseImpl extends ResponseImpl implements WriteHprofHeapDumpResponse
{
  public WriteHprofHeapDumpResponseImpl(final ResourceReader reader) throws IOException
  {
    super("write hprof header response", reader);
  }

  @Override
  public ProfilingPacketType getType()
  {
    return ProfilingPacketType.WRITE_HPROF_HEAP_DUMP_RESPONSE;
  }

  @Override
  public void print(final ProfilingPrintStream stream)
  {
    stream.printlnResponseHeader(this);
  }

  @Override
  public void write(final PacketResourceWriter writer) throws IOException
  {
    writer.initializePacket((short) 1022);
    writeInternal(writer);
    writer.finalizePacket();
  }

}
