/*
 * Decodes the reply to a forced garbage collection and records whether maximal compaction was
 * reported. Callers read this through wasMaxCompaction, print shows it, and write re-encodes it
 * after the base fields.
 */
package com.sap.jvm.profiling.impl.memory.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.memory.response.ForceGcResponse;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class ForceGcResponseImpl extends ResponseImpl implements ForceGcResponse
{
  private final boolean maxCompaction;

  public ForceGcResponseImpl(final ResourceReader reader) throws IOException
  {
    super("force GC response", reader);
    // Replies without the flag are accepted: when the reader has nothing left, the short-circuit
    // skips readBoolean and the field is false.
    this.maxCompaction = reader.hasNext() && reader.readBoolean();
  }
  
  @Override
  public boolean wasMaxCompaction()
  {
    return this.maxCompaction;
  }

  @Override
  public ProfilingPacketType getType()
  {
    return ProfilingPacketType.FORCE_GC_RESPONSE;
  }

  @Override
  public void print(final ProfilingPrintStream stream)
  {
    stream.printlnResponseHeader(this);
    stream.println("Max compaction: " + this.maxCompaction);
  }

  @Override
  public void write(final PacketResourceWriter writer) throws IOException
  {
    writer.initializePacket((short) 1024);
    writeInternal(writer);
    // Always written, even when the flag was absent on input, so re-encoding such a reply adds an
    // explicit false.
    writer.writeBoolean(this.maxCompaction);
    writer.finalizePacket();
  }
}
