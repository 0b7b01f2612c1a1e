/*
 * Builds and persists a per-GC table of statistic values keyed by GC number, together with their
 * running total. create walks the filtered statistics of a snapshot through
 * GcStatisticValueIterator and collects the keys and values. It also tags the values that overlap
 * each concurrent GC with a group number, then hands everything to initValues; the reading
 * constructor and write handle the stored form.
 */
package com.sap.jvm.profiling.snapshot.impl.gc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcEventBase;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticValue;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticValueElement;
import com.sap.jvm.profiling.snapshot.gc.GcValueStatistic;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.GcStatisticValuesColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.GcStatisticValuesSerializer;
import com.sap.jvm.profiling.snapshot.util.column.LongColumn;
import com.sap.jvm.profiling.util.splitarray.SplitArrayObject;
import com.sap.jvm.util.persistence.VersionMismatchException;

import java.io.IOException;

public final class GcValueStatisticImpl extends ValueStatisticImpl<Long, GcStatisticValue> implements GcValueStatistic {

  public static final int VERSION = 1;

  protected GcValueStatisticImpl(ResourceName name) {
    super(name, new LongColumn(), new GcStatisticValuesColumnImpl(), new GcStatisticValuesSerializer());
  }

  public GcValueStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException {
    this(name);
    reader.readVersion(VERSION);
    int numColumns = reader.readInt32();
    // Rejects stored data whose column count differs from the current number of
    // GcStatisticValueElement constants; write stores that count right after the version.
    if(GcStatisticValueElement.values().length != numColumns){
      throw new VersionMismatchException(numColumns, GcStatisticValueElement.values().length);
    }
    read(reader, I18n.___2("Reading the GC statistic ... (<%> %)"), reporter);
  }

  public static GcValueStatisticImpl create(ResourceName name, ProgressReporter reporter) throws IOException{
    GcStatisticValueIterator it = new GcStatisticValueIterator(name, reporter, I18n.___2("Creating the GC statistic ... (<%> %)"));
    SplitArrayObject<Long> keys = new SplitArrayObject<Long>(0);
    SplitArrayObject<GcStatisticValue> values = new SplitArrayObject<GcStatisticValue>(0);
    // The total starts empty and accumulates every value through getSum.
    GcStatisticValue total = GcStatisticValue.EMPTY;
    int concurrencyGroup = 0;
    while(it.next()){
      keys.add(it.getGcNr());
      GcStatisticValue value = it.getValue();
      values.add(value);
      total = total.getSum(value);
      // Each concurrent GC opens a new group that starts at its first sub-event's timestamp, or at
      // its own timestamp if it has no sub-events.
      if(value.getElementValue(GcStatisticValueElement.GC_TYPE) == GcStatisticValue.TYPE_CONCURRENT_GC){ // concurrent
        concurrencyGroup++;
        GcEventBase[] events = it.getEvent().getEvents();
        long startTime = events.length > 0 ? events[0].getTimestamp() : it.getEvent().getTimestamp();
        // Walks back from the newest value, itself included, marking every value stamped at or
        // after startTime and stopping at the first earlier one. Example: times 100, 120 and 130
        // with startTime 110 mark 130 and 120. Values caught by a later group get that group's
        // number.
        for(int i = values.size() - 1; i >= 0; i--){
          GcStatisticValue currentValue = values.get(i);
          if(currentValue.getElementValue(GcStatisticValueElement.TIME_STAMP) < startTime){
            break;
          }
          currentValue.setConcurrencyGroup(concurrencyGroup);
        }
      }
    }
    GcValueStatisticImpl result = new GcValueStatisticImpl(name);
    result.initValues(keys.asList(), values.asList(), total);
    return result;
  }
  
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
    writer.writeVersion(VERSION);
    writer.writeInt32(GcStatisticValueElement.values().length);
    write(writer, I18n.___2("Writing the GC statistic ... (<%> %)"), reporter);
  }
}
