/*
 * Decodes an allocation dead class statistic packet from a resource reader: a 16-bit thread tag, a
 * 64-bit GC number and a class count, then one record per class. The three arrays built from those
 * records run in parallel, so index i of each refers to the same class. The age range is fixed
 * because the packet carries none. write emits nothing, and print outputs only the packet header.
 */
package com.sap.jvm.profiling.impl.summary.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.memory.event.BasicClassStatisticHelperImpl;
import com.sap.jvm.profiling.memory.AgeRange;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.summary.event.AllocationDeadClassStatistic;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class AllocationDeadClassStatisticImpl extends ProfilingPacketImpl implements AllocationDeadClassStatistic
{
  private final long gcNr;
  private final AgeRange ageRange;
  private final ClassObject[] classes;
  private final long[] nrOfObjects;
  private final long[] sizeOfObjects;
  private final short tag;

  public AllocationDeadClassStatisticImpl(ResourceReader reader) throws IOException
  {
    tag = reader.readInt16();
    gcNr=reader.readInt64();
    int nrOfClasses=reader.readInt32();
    // A negative count from the stream is reported as an IOException; a count of zero yields three
    // empty arrays.
    if (nrOfClasses < 0)
    {
      throw new IOException("Invalid number of classes: " + nrOfClasses);
    }
    // No age is read from the stream, so the range is set to span 0 through Integer.MAX_VALUE.
    ageRange=new AgeRange(0, Integer.MAX_VALUE);
    List<ClassObject> classList=new ArrayList<ClassObject>();
    List<Long> objectCounts=new ArrayList<Long>();
    List<Long> objectSizes=new ArrayList<Long>();
    // Each record is read in the fixed order class object, object count, object size.
    for (int i=0;i<nrOfClasses;i++)
    {
      classList.add(reader.readClassObject());
      objectCounts.add(reader.readInt64());
      objectSizes.add(reader.readInt64());
    }
    classes=classList.toArray(new ClassObject[classList.size()]);
    nrOfObjects=new long[objectCounts.size()];
    sizeOfObjects=new long[objectSizes.size()];
    // Both lists hold exactly nrOfClasses entries, so one loop unboxes counts and sizes together.
    for (int i=0;i<nrOfObjects.length;i++)
    {
      nrOfObjects[i]=objectCounts.get(i);
      sizeOfObjects[i]=objectSizes.get(i);
    }
  }

  public ProfilingPacketType getType()
  {
    return ProfilingPacketType.ALLOCATION_DEAD_CLASS_STATISTIC_EVENT;
  }

  public void print(ProfilingPrintStream stream)
  {
    stream.printlnPacketHeader(this);
  }

  public short getThreadTag()
  {
    return tag;
  }
  public AgeRange getAgeRange()
  {
    return ageRange;
  }

  /**
   * The index must lie in 0 to getNrOfClasses()-1, or an ArrayIndexOutOfBoundsException is thrown;
   * the same holds for the other indexed getters.
   */
  public ClassObject getClassObject(int index)
  {
    return classes[index];
  }

  public long getGCNr()
  {
    return gcNr;
  }

  public int getNrOfClasses()
  {
    return classes.length;
  }

  public long getNrOfObjects(int index)
  {
    return nrOfObjects[index];
  }

  public long getTotalNumOfObjects()
  {
    // The total comes from the shared helper, which is passed this packet.
    return BasicClassStatisticHelperImpl.getObjectCount(this);
  }
  public long getSizeOfObjects(int index)
  {
    return sizeOfObjects[index];
  }
  public void write(PacketResourceWriter writer) throws IOException
  {
  }
  public String getPacketName()
  {
    return "allocation dead class statistic event";
  }
}
