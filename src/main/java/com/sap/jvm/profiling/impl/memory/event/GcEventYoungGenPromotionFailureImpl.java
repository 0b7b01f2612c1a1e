/*
 * Decodes a young-generation promotion failure record. After the base header and timestamp it
 * reads the type and size of the object whose promotion failed, the largest free old-gen block, a
 * count of failed promotions, a running failure number and the time of the first failure. Unlike
 * the collection records it reads no durations or generation data, and print lists the fields in
 * its own order rather than stream order.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.memory.event.GcEventYoungGenPromotionFailure;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;

import java.io.IOException;
import java.util.Date;

public final class GcEventYoungGenPromotionFailureImpl extends GcEventBaseImpl
implements GcEventYoungGenPromotionFailure
{
  private final String causingObjectType;
  private final long causingObjectSize;
  private final long largestContiguousBlockInOld;
  private final int failedPromotionsCount;
  private final long promotionFailureNr;
  private final long firstPromotionFailureTimestamp;

  /**
   * Protected on a final class, so in effect only code in this package can construct it. The reads
   * below must keep the stream order.
   */
  protected GcEventYoungGenPromotionFailureImpl(final ByteArrayBasicResourceReader reader, final MappingInformation mapInfo, final GcStatisticImpl statistic) throws IOException
  {
    super(reader, mapInfo, statistic);
    readTimestamp(reader, mapInfo, statistic);
    final boolean exact = statistic.isExact();
    
    causingObjectType = reader.readString();
    // Read as a compressed 32-bit value, not scaled against a maximum like the old-gen block that
    // follows.
    causingObjectSize = reader.readCompressedInt32(); 
    largestContiguousBlockInOld = reader.readInt64Percentage(statistic.getMaxOldGenSize(), exact);
    failedPromotionsCount = reader.readCompressedInt32();
    // Read as compressed 32-bit and widened to long.
    promotionFailureNr = reader.readCompressedInt32();
    // stored relative to the statistic's timestamp
    firstPromotionFailureTimestamp = reader.readCompressedInt64() + statistic.getTimestamp();
  }

  @Override
  public GcEventType getGcEventType()
  {
    return GcEventType.YOUNG_GEN_PROMOTION_FAILURE;
  }

  @Override
  public long getCausingObjectSize()
  {
    return causingObjectSize;
  }

  @Override
  public String getCausingObjectType()
  {
    return causingObjectType;
  }

  @Override
  public int getFailedPromotionsCount()
  {
    return failedPromotionsCount;
  }

  @Override
  public long getLargestContiguousBlockInOld()
  {
    return largestContiguousBlockInOld;
  }

  @Override
  public long getPromotionFailureNr()
  {
    return promotionFailureNr;
  }

  @Override
  public long getFirstPromotionFailureTimestamp()
  {
    return firstPromotionFailureTimestamp;
  }

  @Override
  public void print(final ProfilingPrintStream stream)
  {
    super.print(stream);
    stream.println("Promotion failure Nr.                   : " + promotionFailureNr);
    stream.println("Largest object type causing prom failure: " + causingObjectType);
    stream.formatln("Largest object size causing prom failure: %*B", causingObjectSize);
    stream.formatln("Largest contiguous block in old gen     : %*B", largestContiguousBlockInOld);
    stream.println("Nr. of failed object promotions         : " + failedPromotionsCount);
    // The absolute timestamp goes to Date, which takes milliseconds since the epoch. For example,
    // a stored offset of 500 with a statistic timestamp of 1000 prints as the instant 1500 ms.
    stream.println("Time of first promotion failure         : " + new Date(firstPromotionFailureTimestamp));
  }
}
