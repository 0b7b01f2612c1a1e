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
 * Implementation of a histogram of the lengths of arrays in an
 * allocation profile including self and total numbers for the histogram.
 */
public class CalledCallingArrayLengthHistogramImpl
  extends SelfAndTotalValueStatisticImpl<IntPair,BytesAndObjects>
  implements CalledArrayLengthHistogram,CallingArrayLengthHistogram {
  /**
   * Base constructor for partially initialized objects.
   */
  protected CalledCallingArrayLengthHistogramImpl(ResourceName name) {
    // Besides the key column there are two value columns, one for self values and one for total
    // values.
    super(name,
          new IntPairColumn(),
          new BytesAndObjectsColumnImpl(),
          new BytesAndObjectsColumnImpl(),
          new BytesAndObjectsSerializer());
  }

  /**
   * Create a statistic object from the given data.
   * 
   * @param reader
   *  to use for reading the data of the statistic resource
   *  
   * @param name
   *  of the statistic resource
   *  
   * @param reporter
   *  to be used for reporting progress
   *  
   * @throws IOException
   */
  public CalledCallingArrayLengthHistogramImpl(ResourceReader reader,
                                               ResourceName   name,
                                               ProgressReporter reporter)
    throws IOException {

    this(name);
    // The columns must exist before read fills them.
    read(reader,I18n.___2("Reading the array length statistic ... (<%> %)"),
         reporter);
  }
  
  /**
   * This method creates a new array length histogram and stores
   * it under the given resource name.
   *
   * It requires the {@link ArrayLengthStatistic} to be created.
   * 
   * @param name
   *  of the array length histogram resource
   *  
   * @param reporter
   *  to be used to report progress
   *  
   * @return
   *  the newly created histogram
   */
  public static CalledCallingArrayLengthHistogramImpl create(ResourceName name,
                                                            ProgressReporter reporter)
    throws IOException {
    
    ResourceManager manager = name.getResourceManager();

    // This is the same sibling name as in ArrayLengthHistogramImpl, but the resource found there
    // must be the called/calling variant, or the cast below fails with a ClassCastException.
    ResourceName statisticName =
      name.stripLastElement().addElement(new Elements.CreateArrayLengthStatistic());
      
    CalledCallingArrayLengthStatisticImpl statistic =
      (CalledCallingArrayLengthStatisticImpl) manager.get(statisticName,reporter);
    
    // The bucket bounds are shared with the plain histogram, so both histograms have the same nine
    // rows.
    IntPair[] ranges = ArrayLengthHistogramImpl.getRegions();

    SelfAndTotalValueStatisticCollector<IntPair,BytesAndObjects> collector =
      new SelfAndTotalValueStatisticCollector<IntPair,BytesAndObjects>(BytesAndObjects.EMPTY);
    // Each range is seeded through the self side only, so every range appears as a row even when
    // no length falls into it.
    for(IntPair range : ranges)
      collector.addSelf(range,BytesAndObjects.EMPTY);

    for(int i=0; i<statistic.size(); i++) {
      int length = statistic.getKey(i);
      for(IntPair range : ranges) {
        // The self and total values of one length always go to the same half-open range. For
        // example, length 1 falls into (1,10), not (0,1).
        if (range.getFirst() <= length && range.getSecond() > length) {
          collector.addSelf(range,statistic.getSelf(i));
          collector.addTotal(range,statistic.getTotal(i));
          break;
        }
      }
    }
    // The overall value is the statistic's total, not a sum over the buckets.
    collector.add(statistic.getTotal());

    CalledCallingArrayLengthHistogramImpl result =
      new CalledCallingArrayLengthHistogramImpl(name);
    result.setDependent(statisticName);
    // Rows are ordered by the natural ordering of the IntPair keys instead of hash-set order. The
    // sorter must be set before fillStatistic.
    collector.setSorter(new EntrySorter<IntPair>() {
      public void sort(EntryHashSet.Entry<IntPair>[] entries) {
        Arrays.sort(entries,new Comparator<EntryHashSet.Entry<IntPair>>() {
          public int compare(EntryHashSet.Entry<IntPair> o1, EntryHashSet.Entry<IntPair> o2) {
            return o1.getKey().compareTo(o2.getKey()); }
        });
      } });
    collector.fillStatistic(result);
    return result;
  }

  /**
   * Write the contained statistic in the array length statistic format 
   * to the given resource.
   * 
   * The progress is reported using the given progress reporter.
   * 
   * @param writer
   *  to use for writing the data to the resource
   *  
   * @param reporter
   *  to use for reporting the progress
   *  
   * @throws IOException
   *  thrown by the resource manager in case of a problem with the resource
   */
  public void write(ResourceWriter    writer,
                    ProgressReporter  reporter)
    throws IOException {

    write(writer,I18n.___2("Writing the array length statistic ... (<%> %)"),
          reporter);
  }
}
