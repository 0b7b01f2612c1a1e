/*
 * Represents the acknowledgement for enabling object death tracing, which carries no data beyond
 * what ResponseImpl reads and writes. The constructor lets the base class consume the common
 * fields, print emits only the standard response header, and write frames those same base fields
 * in a packet under this class's own short code.
 */
package com.sap.jvm.profiling.impl.memory.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.memory.response.EnableObjectDeathTraceResponse;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class EnableObjectDeathTraceResponseImpl extends ResponseImpl implements EnableObjectDeathTraceResponse
{
  public EnableObjectDeathTraceResponseImpl(final ResourceReader reader) throws IOException
  {
    super("enable object death trace response", reader);
  }

  @Override
  public ProfilingPacketType getType()
  {
    return ProfilingPacketType.ENABLE_OBJECT_DEATH_TRACE_RESPONSE;
  }

  @Override
  public void print(final ProfilingPrintStream stream)
  {
    stream.printlnResponseHeader(this);
  }

  @Override
  public void write(final PacketResourceWriter writer) throws IOException
  {
    writer.initializePacket((short) 1020);
    writeInternal(writer);
    writer.finalizePacket();
  }
}
