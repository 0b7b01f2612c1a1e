/*
 * Holds a statistic keyed by UTF8String, with one TimeAndDist value per key, for the thread
 * annotation slot named by the resource name. The static create feeds the named resource's
 * performance values to a ThreadAnnotationStatisticCreator, and the reading constructor loads a
 * stored copy. Both start from the empty instance built by the protected constructor. Reading and
 * writing use the inherited read and write, with progress texts taken from ThreadAnnotationUtil
 * for this name.
 */
package com.sap.jvm.profiling.snapshot.impl.performance;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.ThreadAnnotationUtil;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndDistColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.UTF8StringColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ThreadAnnotationStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndDistSerializer;
import com.sap.jvm.profiling.snapshot.performance.ThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.performance.TimeAndDist;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResouceUtil;

import java.io.IOException;

public class ThreadAnnotationStatisticImpl extends ValueStatisticImpl<UTF8String, TimeAndDist> implements ThreadAnnotationStatistic {

  protected ThreadAnnotationStatisticImpl(ResourceName name) {
    // The key column holds UTF8String values, and the value column and serializer handle
    // TimeAndDist; the instance stays empty until it is read or filled.
    super(name, new UTF8StringColumn(), new TimeAndDistColumnImpl(), new TimeAndDistSerializer());
  }
  
  public ThreadAnnotationStatisticImpl(final ResourceReader reader, ResourceName name, final ProgressReporter reporter) throws IOException {
    
    // This must run first so the columns exist before read fills them.
    this(name);
    
    read(reader, ThreadAnnotationUtil.getReadText(name), reporter);
  }
  
  public static ThreadAnnotationStatisticImpl create(ResourceName name, ProgressReporter reporter) throws IOException {
    
    PerformanceValueIterator it = PerformanceValueIterator.getEventIterator(name, reporter, ThreadAnnotationUtil.getCreateText(name));
    
    ThreadAnnotationStatisticImpl result = new ThreadAnnotationStatisticImpl(name);
        
    // fillInStatistic takes its values from it, so result is complete only once this call returns.
    new ThreadAnnotationStatisticCreator<TimeAndDist>().fillInStatistic(result, it);
    
    return result;
  }
  
  @Override
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
    
    write(writer, ThreadAnnotationUtil.getWriteText(getResourceName()), reporter);
  }

  @Override
  public int getAnnotationSlot() {
    // The slot is derived from the resource name rather than from stored data, so it always
    // matches the name given at construction.
    return SnapshotResouceUtil.getAnnotationSlot(getResourceName());
  }
}
