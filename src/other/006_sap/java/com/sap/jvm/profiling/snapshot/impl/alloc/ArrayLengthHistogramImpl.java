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

/**
 * Implementation of a histogram of the lengths of arrays in an
 * allocation profile.  Each key in this histogram is an
 * {@link IntPair} representing a half-open interval giving the range
 * of lengths represented by that key.  The pairs are increasing
 * powers of ten.
 */
public class ArrayLengthHistogramImpl
  extends ValueStatisticImpl<IntPair,BytesAndObjects>
  implements ArrayLengthHistogram {

  /**
   * Base constructor for partially initialized objects.
   */
  protected ArrayLengthHistogramImpl(ResourceName name) {
    super(name,
          new IntPairColumn(),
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
  public ArrayLengthHistogramImpl(ResourceReader reader,
                                  ResourceName   name,
                                  ProgressReporter reporter)
    throws IOException {

    // The columns are set up first and read then fills them, so this call must stay before read.
    this(name);
    read(reader,I18n.___2("Reading the array length histogram ... (<%> %)"),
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
  public static ArrayLengthHistogramImpl create(ResourceName name,
                                                ProgressReporter reporter)
    throws IOException {
    
    ResourceManager manager = name.getResourceManager();
    
    // The source statistic is a sibling resource: the last element of this name is replaced by the
    // array length statistic element, so both names share the same parent.
    ResourceName statisticName =
      name.stripLastElement().addElement(new Elements.CreateArrayLengthStatistic());
      
    // The cast assumes the manager holds an ArrayLengthStatisticImpl under that name; any other
    // type fails here with a ClassCastException.
    ArrayLengthStatisticImpl statistic =
      (ArrayLengthStatisticImpl) manager.get(statisticName,reporter);
    
    // getRegions builds a new array on each call, so these keys are never shared with other
    // callers.
    IntPair[] ranges = getRegions();
    
    ValueStatisticCollector<IntPair,BytesAndObjects> collector =
      new ValueStatisticCollector<IntPair,BytesAndObjects>(BytesAndObjects.EMPTY);
    // Each range is seeded with an empty value so that all nine ranges appear as rows, even those
    // that no array length falls into.
    for(IntPair range : ranges)
      collector.add(range,BytesAndObjects.EMPTY);
    
    for(int i=0; i<statistic.size(); i++) {
      int length = statistic.getKey(i);
      // The ranges are half-open: the first bound is included and the second is not. For example,
      // length 0 goes to (0,1), 10 goes to (10,100) and 250 goes to (100,1000). The break stops
      // the search at the first range that matches.
      for(IntPair range : ranges) {
        if (range.getFirst() <= length && range.getSecond() > length) {
          collector.add(range,statistic.getValue(i));
          break;
        }
      }
    }
    // The overall value is taken from the statistic as a whole, not summed from the buckets.
    collector.add(statistic.getValue());
    
    ArrayLengthHistogramImpl result = new ArrayLengthHistogramImpl(name);
    result.setDependent(statisticName);
    // The entries come from a hash set, so they are sorted by the natural ordering of the IntPair
    // keys. The sorter has to be set before fillStatistic builds the rows.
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
   * Write the contained histogram in the array length histogram format 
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
  public void write(ResourceWriter writer, ProgressReporter reporter)
    throws IOException {
    write(writer,I18n.___2("Writing the array length histogram ... (<%> %)"),
          reporter);
  }

  /**
   * Static method for getting the regions we are splitting the
   * lengths into. These are (0, 1), (1, 10), (10, 100), (100, 1000),
   * (1000, 10000), (10000, 100000), (100000, 1000000), (1000000, 10000000)
   * and (10000000, {@link Integer#MAX_VALUE}).
   * 
   * @return
   *  array of {@link IntPair}
   */
  public static final IntPair[] getRegions() {
    // There are nine contiguous half-open ranges of powers of ten, each ending where the next one
    // begins.
    return new IntPair[] {new IntPair(0,1),
                          new IntPair(1,10),
                          new IntPair(10,100),
                          new IntPair(100,1000),
                          new IntPair(1000,10000),
                          new IntPair(10000,100000),
                          new IntPair(100000,1000000),
                          new IntPair(1000000,10000000),
                          new IntPair(10000000,Integer.MAX_VALUE) };
  }
}
