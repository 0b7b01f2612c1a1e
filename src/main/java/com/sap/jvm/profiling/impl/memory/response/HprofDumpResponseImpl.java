/*
 * Decodes the reply to an hprof heap dump request: a name followed by three flags for addons,
 * object ids and a forced GC. The constructor is private, so the static read is the only entry
 * point; it decodes the packet and then hands the response to each HprofDumpEventHandler in array
 * order. write re-emits the fields after writeInternal in exactly the order the constructor reads
 * them, so the two must be changed together.
 */
package com.sap.jvm.profiling.impl.memory.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.memory.event.HprofDumpEventHandler;
import com.sap.jvm.profiling.memory.response.HprofDumpResponse;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public class HprofDumpResponseImpl extends ResponseImpl implements HprofDumpResponse
{
  private final String name;
  private final boolean includeAddons;
  private final boolean ensureIdsForAllObjects;
  private final boolean forceGc;
  
  public static HprofDumpResponseImpl read(final ResourceReader reader, final HprofDumpEventHandler[] handlers) throws IOException
  {
    HprofDumpResponseImpl response = new HprofDumpResponseImpl(reader);
    for(HprofDumpEventHandler handler : handlers)
      handler.handle(response);
    return response;
  }
  
  private HprofDumpResponseImpl(final ResourceReader reader) throws IOException
  {
    super("hprof dump response", reader);
    // The wire layout fixes the field order: the string first, then includeAddons,
    // ensureIdsForAllObjects and forceGc. None of these reads has a hasNext guard, so the input
    // must contain all four.
    this.name = reader.readString();
    this.includeAddons = reader.readBoolean();
    this.ensureIdsForAllObjects = reader.readBoolean();
    this.forceGc = reader.readBoolean();
  }

  @Override
  public ProfilingPacketType getType()
  {
    return ProfilingPacketType.HPROF_DUMP_RESPONSE;
  }

  @Override
  public void print(final ProfilingPrintStream stream)
  {
    // Unlike the other responses here, print writes no response header, only one line listing the
    // four decoded values.
    stream.print("Hprof dump: name=" + this.name);
    stream.print(", includeAddons=" + this.includeAddons);
    stream.print(", ensureIdsForAllObjects=" + this.ensureIdsForAllObjects);
    stream.print(", forceGc=" + this.forceGc);
    stream.println();
  }
  
  @Override
  public void write(final PacketResourceWriter writer) throws IOException
  {
    writer.initializePacket((short) 1057);
    writeInternal(writer);
    writer.writeString(this.name);
    writer.writeBoolean(this.includeAddons);
    writer.writeBoolean(this.ensureIdsForAllObjects);
    writer.writeBoolean(this.forceGc);
    writer.finalizePacket();
  }

  @Override
  public String getName()
  {
    return this.name;
  }

  @Override
  public boolean includesAddons()
  {    
    return this.includeAddons;
  }

  @Override
  public boolean ensuredIdsForAllObjects()
  {
    return this.ensureIdsForAllObjects;
  }

  @Override
  public boolean forceGcRequested()
  {
    return this.forceGc;
  }

}
