/*
 * Holds a statistic keyed by thread name as UTF8String, with one TimeAndDist value per name. The
 * static create feeds the named resource's performance values to a ThreadNameStatisticCreator, and
 * the reading constructor loads a stored copy. Both start from the empty instance built by the
 * protected constructor. The progress texts for reading and writing are the same ones the thread
 * id statistic uses.
 */
package com.sap.jvm.profiling.snapshot.impl.performance;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndDistColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.UTF8StringColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ThreadNameStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndDistSerializer;
import com.sap.jvm.profiling.snapshot.performance.ThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.performance.TimeAndDist;

import java.io.IOException;

public class ThreadNameStatisticImpl extends ValueStatisticImpl<UTF8String, TimeAndDist> implements ThreadNameStatistic {

  protected ThreadNameStatisticImpl(ResourceName name) {
    // The key column holds names as UTF8String, and TimeAndDist values go through their own column
    // and serializer; the instance stays empty until it is read or filled.
    super(name, new UTF8StringColumn(), new TimeAndDistColumnImpl(), new TimeAndDistSerializer());
  }
  
  public ThreadNameStatisticImpl(final ResourceReader reader, ResourceName name, final ProgressReporter reporter) throws IOException {
    
    // This must run first so the columns exist before read fills them.
    this(name);
    
    read(reader, I18n.___2("Reading the thread statistic ... (<%> %)"), reporter);
  }
  
  public static ThreadNameStatisticImpl create(ResourceName name, ProgressReporter reporter) throws IOException {
    
    PerformanceValueIterator it = PerformanceValueIterator.getEventIterator(name, reporter, I18n.___2("Creating the thread statistic ... (<%> %)"));
    
    ThreadNameStatisticImpl result = new ThreadNameStatisticImpl(name);
        
    // fillInStatistic takes its values from it, so result is complete only once this call returns.
    new ThreadNameStatisticCreator<TimeAndDist>().fillInStatistic(result, it);
    
    return result;
  }
  
  @Override
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
    
    write(writer, I18n.___2("Writing the thread statistic ... (<%> %)"), reporter);
  }
}
