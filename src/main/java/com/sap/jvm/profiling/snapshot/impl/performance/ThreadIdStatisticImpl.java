/*
 * Holds a per-thread statistic keyed by ThreadIdAndName, with one TimeAndDist value per thread.
 * The static create feeds the named resource's performance values to a ThreadIdStatisticCreator,
 * and the reading constructor loads a stored copy. Both start from the empty instance built by the
 * protected constructor. Writing goes through the inherited write with a fixed progress text.
 */
package com.sap.jvm.profiling.snapshot.impl.performance;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.ThreadIdAndNameColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndDistColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ThreadIdStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndDistSerializer;
import com.sap.jvm.profiling.snapshot.performance.ThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.performance.TimeAndDist;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndName;

import java.io.IOException;

public class ThreadIdStatisticImpl extends ValueStatisticImpl<ThreadIdAndName, TimeAndDist> implements ThreadIdStatistic {

  protected ThreadIdStatisticImpl(ResourceName name) {
    // The thread id and name form the key column, and the values use the same TimeAndDist column
    // and serializer classes as the other thread statistics in this package.
    super(name, new ThreadIdAndNameColumnImpl(), new TimeAndDistColumnImpl(), new TimeAndDistSerializer());
  }
  
  public ThreadIdStatisticImpl(final ResourceReader reader, ResourceName name, final ProgressReporter reporter) throws IOException {
    
    // This must run first so the columns exist before read fills them.
    this(name);
    
    read(reader, I18n.___2("Reading the thread statistic ... (<%> %)"), reporter);
  }
  
  public static ThreadIdStatisticImpl create(ResourceName name, ProgressReporter reporter) throws IOException {
    
    PerformanceValueIterator it = PerformanceValueIterator.getEventIterator(name, reporter, I18n.___2("Creating the thread statistic ... (<%> %)"));
    
    ThreadIdStatisticImpl result = new ThreadIdStatisticImpl(name);
        
    new ThreadIdStatisticCreator<TimeAndDist>().fillInStatistic(result, it);
    
    return result;
  }
  
  @Override
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
    
    // This override only supplies the progress text to the inherited two-argument write, which
    // does the actual output.
    write(writer, I18n.___2("Writing the thread statistic ... (<%> %)"), reporter);
  }
}
