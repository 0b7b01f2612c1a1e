/*
 * Builds, loads and saves an allocation statistic that maps each thread name, held as a
 * UTF8String, to two BytesAndObjects values in SelfAndTotalValueStatisticImpl columns. The reading
 * constructor prepares empty columns and then fills them from a resource. create instead feeds
 * allocation events to CalledCallingThreadNameStatisticCreator, which writes the rows into a fresh
 * instance. The same object answers both the called and the calling thread name views. Threads are
 * grouped by name here rather than by id, so different threads with equal names share a row.
 */
package com.sap.jvm.profiling.snapshot.impl.alloc;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.CalledThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.alloc.CallingThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.BytesAndObjectsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.UTF8StringColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledCallingThreadNameStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.BytesAndObjectsSerializer;

import java.io.IOException;

/**
 * Implementation for CalledThreadNameStatistics and CallingThreadNameStatistics.
 */
public class CalledCallingThreadNameStatisticImpl
  extends SelfAndTotalValueStatisticImpl<UTF8String, BytesAndObjects>
  implements CalledThreadNameStatistic, CallingThreadNameStatistic {

  /**
   * Empty statistic with a UTF8StringColumn key, two separate BytesAndObjects value columns and a
   * BytesAndObjectsSerializer. Reading and creating both begin with this setup.
   */
  protected CalledCallingThreadNameStatisticImpl(ResourceName name) {
    super(name, 
          new UTF8StringColumn(),
          new BytesAndObjectsColumnImpl(),
          new BytesAndObjectsColumnImpl(),
          new BytesAndObjectsSerializer());
  }
  
  /**
   * Reads CalledCallingThreadNameStatisticImpl from resource.
   */
  public CalledCallingThreadNameStatisticImpl(ResourceReader reader,
                                              ResourceName name, 
                                              ProgressReporter reporter) throws IOException {
    this(name);
    
    // This can only work after this(name), because it reads into the columns that constructor
    // created.
    read(reader, I18n.___2("Reading the thread statistic ... (<%> %)"), reporter);
  }
  
  /**
   * Creates CalledCallingThreadNameStatisticImpl from calling application lifecycle calls.
   */
  public static CalledCallingThreadNameStatisticImpl create(ResourceName name,
                                                            ProgressReporter reporter) 
                                                              throws IOException {
    // A single event iterator is used, as in the thread id statistic, rather than the iterator
    // arrays of the method statistics.
    AllocationValueIterator it =
      AllocationValueIterator.getEventIterator(name, 
                                               reporter,
                                               I18n.___2("Creating the thread statistic ... (<%> %)"));
    
    CalledCallingThreadNameStatisticImpl result = new CalledCallingThreadNameStatisticImpl(name);
    
    // Fills result in place; nothing is returned from the creator.
    new CalledCallingThreadNameStatisticCreator<BytesAndObjects>().fillInStatistic(result, it);
    
    return result;
  }
  
  /**
   * Writes CalledCallingThreadNameStatisticImpl to resource. 
   */
  public void write(ResourceWriter writer,
                    ProgressReporter reporter) throws IOException {
    write(writer, 
          I18n.___2("Writing the thread statistic ... (<%> %)"),
          reporter);
  }
}
