/*
 * Builds, loads and saves an allocation statistic that maps each thread, given by id and name, to
 * two BytesAndObjects values kept in the columns of SelfAndTotalValueStatisticImpl. An instance
 * comes either from the reading constructor or from create. The reading constructor sets up empty
 * columns first and then reads the rows from a resource. create walks allocation events and lets
 * CalledCallingThreadIdStatisticCreator fill the rows. One object serves as both the called and
 * the calling thread statistic, and write stores it through the base class.
 */
package com.sap.jvm.profiling.snapshot.impl.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.CalledThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.alloc.CallingThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.BytesAndObjectsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.ThreadIdAndNameColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledCallingThreadIdStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.BytesAndObjectsSerializer;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndName;

import java.io.IOException;

/**
 * Implementation for CalledThreadIdStatistic and CallingThreadIdStatistic.
 */
public final class CalledCallingThreadIdStatisticImpl
  extends SelfAndTotalValueStatisticImpl<ThreadIdAndName, BytesAndObjects>
  implements CalledThreadIdStatistic, CallingThreadIdStatistic {
  
  /**
   * Sets up an empty statistic with a ThreadIdAndNameColumnImpl key column, two separate
   * BytesAndObjectsColumnImpl value columns and a BytesAndObjectsSerializer. Both public entry
   * points start from here.
   */
  protected CalledCallingThreadIdStatisticImpl(ResourceName name) {
    super(name,
          new ThreadIdAndNameColumnImpl(),
          new BytesAndObjectsColumnImpl(),
          new BytesAndObjectsColumnImpl(),
          new BytesAndObjectsSerializer()
    );
  }
  
  /**
   * Reads CalledCallingThreadIdStatisticImpl from resource.
   */
  public CalledCallingThreadIdStatisticImpl(ResourceReader reader,
                                            ResourceName name,
                                            ProgressReporter reporter) throws IOException {
    this(name);
    // The columns must exist before this read, which is why this(name) runs first. An IOException
    // from the reader means no object is returned.
    read(reader, I18n.___2("Reading the thread statistic ... (<%> %)"), reporter);
  }
  
  /**
   * Creates CalledCallingThreadIdStatisticImpl from calling application lifecycle calls.
   */
  public static CalledCallingThreadIdStatisticImpl create(ResourceName name,
                                                          ProgressReporter reporter) throws IOException {
    // Unlike the filter and method statistics, this takes a single event iterator from
    // getEventIterator rather than an array of iterators.
    AllocationValueIterator it = 
      AllocationValueIterator.getEventIterator(name,
                                               reporter, 
                                               I18n.___2("Creating the thread statistic ... (<%> %)"));
    
    CalledCallingThreadIdStatisticImpl result = new CalledCallingThreadIdStatisticImpl(name);
    
    // The creator adds rows to result in place, so result stays empty until this call returns.
    new CalledCallingThreadIdStatisticCreator<BytesAndObjects>().fillInStatistic(result, it);
    
    return result;
  }
  
  /**
   * Writes CalledCallingThreadIdStatisticImpl to resource.
   */
  public void write(ResourceWriter writer,
                    ProgressReporter reporter) throws IOException {
    write(writer,
          I18n.___2("Writing the thread statistic ... (<%> %)"),
          reporter);    
  }
}
