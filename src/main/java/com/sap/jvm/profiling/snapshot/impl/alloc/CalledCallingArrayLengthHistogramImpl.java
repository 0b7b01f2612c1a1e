/*
 * Builds a histogram of array allocations that keeps a self and a total bytes-and-objects value
 * for each decimal length range. An instance is either read back from a stored resource or derived
 * by `create` from the array length statistic stored under the same parent name. `create` seeds
 * every range from `ArrayLengthHistogramImpl.getRegions`, adds each length's self and total values
 * into the one range that contains it, records the statistic's overall total, registers the
 * statistic as a dependent and fills the result in key order. `write` stores what the reading
 * constructor loads.
 */
package com.sap.jvm.profiling.snapshot.impl.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.CalledArrayLengthHistogram;
import com.sap.jvm.profiling.snapshot.alloc.CallingArrayLengthHistogram;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.impl.collections.EntryHashSet;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.EntrySorter;
import com.sap.jvm.profiling.snapshot.impl.util.collector.SelfAndTotalValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.impl.util.column.BytesAndObjectsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.IntPairColumn;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.BytesAndObjectsSerializer;
import com.sap.jvm.util.pair.IntPair;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Same bucketing as `ArrayLengthHistogramImpl`, but it keeps separate self and total values for
 * each length range.
 */
public class CalledCallingArrayLengthHistogramImpl extends SelfAndTotalValueStatisticImpl<IntPair, BytesAndObjects> implements CalledArrayLengthHistogram, CallingArrayLengthHistogram {
  protected CalledCallingArrayLengthHistogramImpl(ResourceName name) {
    // The `IntPair` range is the key column, and two separate `BytesAndObjects` value columns hold
    // the self and total values kept by the superclass.
    super(name, new IntPairColumn(), new BytesAndObjectsColumnImpl(), new BytesAndObjectsColumnImpl(), new BytesAndObjectsSerializer());
  }
  
  public CalledCallingArrayLengthHistogramImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException {
    this(name);
    // Fills all columns from the reader in the superclass format, so no source statistic is needed
    // here.
    read(reader, I18n.___2("Reading the array length statistic ... (<%> %)"), reporter);
  }
  
  public static CalledCallingArrayLengthHistogramImpl create(ResourceName name, ProgressReporter reporter) throws IOException {
    ResourceManager manager = name.getResourceManager();
    
    // Replaces the last element of this histogram's name with the array length statistic element;
    // the cast requires the manager to return the called/calling implementation for that name.
    ResourceName statisticName = name.stripLastElement().addElement(new Elements.CreateArrayLengthStatistic());
    CalledCallingArrayLengthStatisticImpl statistic = (CalledCallingArrayLengthStatisticImpl)manager.get(statisticName, reporter);

    IntPair[] ranges = ArrayLengthHistogramImpl.getRegions();
    SelfAndTotalValueStatisticCollector<IntPair, BytesAndObjects> collector = new SelfAndTotalValueStatisticCollector<IntPair, BytesAndObjects>(BytesAndObjects.EMPTY);
    for (IntPair range : ranges) {
      // Every range is seeded with an empty self value, so all buckets appear even when no length
      // falls into them.
      collector.addSelf(range, BytesAndObjects.EMPTY);
    }
    
    // For example, length 5 with self s and total t adds s to the self value and t to the total
    // value of the (1,10) bucket.
    for (int i = 0; i < statistic.size(); ++i) {
      int length = statistic.getKey(i).intValue();
      // A negative length or a length of `Integer.MAX_VALUE` matches no range, so it lands in no
      // bucket and appears only in the overall total.
      for (IntPair range : ranges) {
        // Half-open ranges from `getRegions`; for example, length 100 falls into (100,1000).
        if ((range.getFirst() <= length) && (range.getSecond() > length)) {
          collector.addSelf(range, statistic.getSelf(i));
          // Each matched bucket accumulates both the self and the total value of that length.
          collector.addTotal(range, statistic.getTotal(i));
          break;
        }
      }
    }
    // The overall total is the statistic's total, not a sum over buckets.
    collector.add(statistic.getTotal());
    CalledCallingArrayLengthHistogramImpl result = new CalledCallingArrayLengthHistogramImpl(name);
    
    result.setDependent(statisticName);

    // Buckets are ordered by `IntPair.compareTo` on their range keys.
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
  
  /**
   * Uses the superclass format that the reading constructor expects.
   */
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
    write(writer, I18n.___2("Writing the array length statistic ... (<%> %)"), reporter);
  }
}
