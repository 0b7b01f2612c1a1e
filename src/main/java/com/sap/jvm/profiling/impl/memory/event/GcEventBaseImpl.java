/*
 * Shared base for parsed GC events. The constructor keeps the reader's bytes and the GC statistic
 * version taken from the session. A subclass then calls readTimestamp to turn a stored delta into
 * an absolute time. print writes the common lines and subclasses extend it; toString renders print
 * into a string, and writeInternal writes the kept bytes back out behind a length.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.SimpleProfilingPrintStream;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventBase;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.tracing.Trace;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;

public abstract class GcEventBaseImpl implements GcEventBase
{
  /**
   * Stays 0 until a subclass calls readTimestamp, so print and getTimestamp report the epoch if
   * that call is skipped.
   */
  private long timestamp;
  private final byte[] packetData;
  private final byte ver;

  protected GcEventBaseImpl(final ByteArrayBasicResourceReader reader,
                            final MappingInformation mapInfo,
                            final GcStatisticImpl statistic) throws IOException
  {
    // Kept whole so that writeInternal can write the event out again without re-encoding its
    // fields.
    this.packetData = reader.getBytes();
    // The version is narrowed to a byte below; a value of 0x7f or more could wrap to a wrong or
    // negative number, so it must stay under 0x7f.
    assert mapInfo.getSession().getSystemInfo().gcStatisticVersion() < 0x7f;
    this.ver = (byte)mapInfo.getSession().getSystemInfo().gcStatisticVersion();
  }

  public void print(final ProfilingPrintStream stream)
  {
    stream.println("GC event name                           : " + getGcEventType().getDescription());
    stream.println("Event start time                        : " + new Date(timestamp));
  }

  @Override
  public final String toString()
  {
    // print is sent into an in-memory buffer, so every subclass's print output also becomes its
    // toString text.
    final ByteArrayOutputStream bos = new ByteArrayOutputStream();
    final SimpleProfilingPrintStream pps = new SimpleProfilingPrintStream(bos);
    print(pps);
    // Closing the print stream before reading the buffer makes sure all printed text has reached
    // bos.
    pps.close();
    try
    {
      return I18n.forceSanitize(new String(bos.toByteArray(),"UTF-8"));
    }
    catch (final UnsupportedEncodingException e)
    {
      Trace.warn(e, "No UTF8?");
      // If UTF-8 cannot be used, the exception message is returned in place of the rendered event,
      // so toString never throws.
      return e.getMessage();
    }
  }

  protected void readTimestamp(final ByteArrayBasicResourceReader reader,
                               final MappingInformation mapInfo,
                               final GcStatisticImpl statistic) throws IOException
  {
    // The packet stores only an offset from the statistic's base time, so a delta of 250 on a base
    // of 1,000,000 gives 1,000,250, which print passes to Date as milliseconds.
    this.timestamp = reader.readCompressedInt64() + statistic.getTimestamp();
  }

  @Override
  public long getTimestamp()
  {
    return this.timestamp;
  }

  protected void writeInternal(final ResourceWriter writer) throws IOException
  {
    // The length goes first so that a reader knows how many raw bytes follow.
    writer.writeInt32(this.packetData.length);
    writer.writeBytes(this.packetData);
  }

  public int ver()
  {
    return this.ver;
  }
}
