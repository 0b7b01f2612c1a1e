/*
 * Builds a histogram of array allocations, bucketed by array length into ranges that grow by a
 * factor of ten, from the per-length array statistic of the same snapshot. create fetches that
 * statistic through the resource manager and seeds one empty entry per range so that every bucket
 * appears even with no arrays in it. It then adds each length's value to the first range
 * containing that length, records the statistic as a dependent, and sorts the entries by range key
 * before filling the result. The reader constructor and write restore and persist the built
 * histogram.
 */
package com.sap.jvm.profiling.snapshot.impl.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.alloc.ArrayLengthHistogram;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.impl.collections.EntryHashSet;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.EntrySorter;
import com.sap.jvm.profiling.snapshot.impl.util.collector.ValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.impl.util.column.BytesAndObjectsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.IntPairColumn;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.BytesAndObjectsSerializer;
import com.sap.jvm.util.pair.IntPair;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

public class ArrayLengthHistogramImpl extends ValueStatisticImpl<IntPair, BytesAndObjects> implements ArrayLengthHistogram {
  protected ArrayLengthHistogramImpl(ResourceName name) {
    super(name, new IntPairColumn(), new BytesAndObjectsColumnImpl(), new BytesAndObjectsSerializer());
  }
  
  public ArrayLengthHistogramImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException {
    this(name);
    read(reader, I18n.___2("Reading the array length histogram ... (<%> %)"), reporter);
  }
  
  public static ArrayLengthHistogramImpl create(ResourceName name, ProgressReporter reporter) throws IOException {
    ResourceManager manager = name.getResourceManager();
    
    // The source statistic's name is this name with its last element replaced by the array length
    // statistic element, so both resources share the same snapshot prefix.
    ResourceName statisticName = name.stripLastElement().addElement(new Elements.CreateArrayLengthStatistic());
    ArrayLengthStatisticImpl statistic = (ArrayLengthStatisticImpl)manager.get(statisticName, reporter);

    IntPair[] ranges = ArrayLengthHistogramImpl.getRegions();
    ValueStatisticCollector<IntPair, BytesAndObjects> collector = new ValueStatisticCollector<IntPair, BytesAndObjects>(BytesAndObjects.EMPTY);
    // Seeding every range with EMPTY keeps all nine buckets in the result, including those no
    // length falls into.
    for (IntPair range : ranges) {
      collector.add(range, BytesAndObjects.EMPTY);
    }
    
    for (int i = 0; i < statistic.size(); ++i) {
      int length = statistic.getKey(i).intValue();
      for (IntPair range : ranges) {
        // Ranges are half-open, first inclusive and second exclusive: length 10 fails (1,10)
        // because 10 is not below 10, and lands in (10,100); length 0 lands in (0,1).
        if ((range.getFirst() <= length) && (range.getSecond() > length)) {
          collector.add(range, statistic.getValue(i));
          // Stop at the first match so each length's value is counted in only one bucket.
          break;
        }
      }
    }
    // Hands the source statistic's overall value to the collector as well, apart from the
    // per-range entries.
    collector.add(statistic.getValue());
    ArrayLengthHistogramImpl result = new ArrayLengthHistogramImpl(name);
    
    result.setDependent(statisticName);

    // The collector sorts entries by IntPair.compareTo on the range keys before writing them into
    // the result.
    collector.setSorter(new EntrySorter<IntPair>() {
      public void sort(EntryHashSet.Entry<IntPair>[] entries) {
        Arrays.sort(entries, new Comparator<EntryHashSet.Entry<IntPair>>() {
          public int compare(EntryHashSet.Entry<IntPair> o1, EntryHashSet.Entry<IntPair> o2) {
            return o1.getKey().compareTo(o2.getKey());
          }
        });
      }
    });
    collector.fillStatistic(result);
    return result;
  }
  
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
    write(writer, I18n.___2("Writing the array length histogram ... (<%> %)"), reporter);
  }
  
  /**
   * Returns a new array on each call, so a caller that changes it does not affect later
   * histograms; each range starts where the previous one ends.
   */
  public static final IntPair[] getRegions() {
    return new IntPair[] {
      new IntPair(0, 1),
      new IntPair(1, 10),
      new IntPair(10, 100),
      new IntPair(100, 1000),
      new IntPair(1000, 10000),
      new IntPair(10000, 100000),
      new IntPair(100000, 1000000),
      new IntPair(1000000, 10000000),
      new IntPair(10000000, Integer.MAX_VALUE)
    };
  }
}
