/*
 * Decodes the reply to a GC statistics enable request from a ResourceReader and keeps whether
 * exact values were used in a GcTraceConfiguration, which it can print or re-encode. The static
 * read builds the object first and then hands it to every given GcEventHandler in array order, so
 * handlers only see a fully decoded response. write emits the base fields through writeInternal
 * and then the exact flag, the same order in which the constructor consumes them.
 */
package com.sap.jvm.profiling.impl.memory.response;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ResponseImpl;
import com.sap.jvm.profiling.memory.command.GcTraceConfiguration;
import com.sap.jvm.profiling.memory.event.GcEventHandler;
import com.sap.jvm.profiling.memory.response.EnableGcStatisticResponse;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class EnableGcStatisticResponseImpl extends ResponseImpl implements EnableGcStatisticResponse
{
  /**
   * Created in the constructor, so it is never null after construction; getConfiguration returns
   * this same instance, not a copy.
   */
  private GcTraceConfiguration configuration;

  public static EnableGcStatisticResponseImpl read(final ResourceReader reader, 
                                                   final GcEventHandler[] handlers) throws IOException
  {
    EnableGcStatisticResponseImpl retValue = new EnableGcStatisticResponseImpl(reader);
    for(GcEventHandler handler : handlers)
      handler.handle(retValue);
    return retValue;
  }

  public EnableGcStatisticResponseImpl(final ResourceReader reader) throws IOException
  {
    super("enable GC statistic response", reader);
    // The exact flag is optional on input: when the reader has nothing left, the short-circuit
    // skips readBoolean and the value is false.
    boolean isExact = reader.hasNext() && reader.readBoolean();
    this.configuration =  new GcTraceConfiguration();
    this.configuration.setExact(isExact);
  }

  @Override
  public ProfilingPacketType getType()
  {
    return ProfilingPacketType.ENABLE_GC_STATISTIC_RESPONSE;
  }

  @Override
  public void print(final ProfilingPrintStream stream)
  {
    stream.printlnResponseHeader(this);
    stream.println("Use exact values: " + this.configuration.isExact());
  }

  @Override
  public void write(final PacketResourceWriter writer) throws IOException
  {
    writer.initializePacket((short) 1001);
    writeInternal(writer);
    writer.writeBoolean(this.configuration.isExact());
    writer.finalizePacket();
  }

  @Override
  public boolean isExact()
  {
    return this.configuration.isExact();
  }

  @Override
  public GcTraceConfiguration getConfiguration()
  {
    return this.configuration;
  }

}
