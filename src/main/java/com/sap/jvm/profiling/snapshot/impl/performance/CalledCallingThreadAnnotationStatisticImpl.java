/*
 * Holds a statistic keyed by UTF8String thread-annotation values, with two TimeAndDist value
 * columns per key. An instance comes from the reading constructor, which loads a stored resource,
 * or from create, which aggregates events. Both paths start from the protected constructor, which
 * sets up the columns and the serializer and records the annotation slot taken from the resource
 * name. The read, create and write progress texts all come from ThreadAnnotationUtil for that same
 * name.
 */
package com.sap.jvm.profiling.snapshot.impl.performance;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.ThreadAnnotationUtil;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndDistColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.UTF8StringColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledCallingThreadAnnotationStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndDistSerializer;
import com.sap.jvm.profiling.snapshot.performance.CalledThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.performance.CallingThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.performance.TimeAndDist;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResouceUtil;

import java.io.IOException;

public class CalledCallingThreadAnnotationStatisticImpl extends SelfAndTotalValueStatisticImpl<UTF8String, TimeAndDist> implements
CalledThreadAnnotationStatistic, CallingThreadAnnotationStatistic {
  /**
   * Annotation slot derived from the resource name once, at construction, and fixed for the life
   * of the instance.
   */
  private final int slot;

  /**
   * Builds an empty statistic; it holds data only after read or a creator has filled it.
   */
  protected CalledCallingThreadAnnotationStatisticImpl(final ResourceName name) {
    super(name, 
          new UTF8StringColumn(), 
          new TimeAndDistColumnImpl(), 
          new TimeAndDistColumnImpl(),
          new TimeAndDistSerializer());
    slot = SnapshotResouceUtil.getAnnotationSlot(name);
  }

  
  public CalledCallingThreadAnnotationStatisticImpl(final ResourceReader reader, final ResourceName name, final ProgressReporter progressReporter) 
  throws IOException {
    this(name);
    // Reading must come after this(name), because the columns and the serializer it fills are
    // created there.
    read(reader, ThreadAnnotationUtil.getReadText(name), progressReporter);
  }

  
  public static CalledCallingThreadAnnotationStatisticImpl create(final ResourceName name, final ProgressReporter progressReporter) throws IOException {
    // One event iterator is enough here, whereas the filter and method statistics take an array of
    // iterators.
    final PerformanceValueIterator it = PerformanceValueIterator.getEventIterator(name, progressReporter, ThreadAnnotationUtil.getCreateText(name));
    final CalledCallingThreadAnnotationStatisticImpl result = new CalledCallingThreadAnnotationStatisticImpl(name);
    // The creator fills the freshly built, empty statistic in place; the same object is then
    // returned.
    new CalledCallingThreadAnnotationStatisticCreator<TimeAndDist>().fillInStatistic(result, it);
    return result;
  }

  public void write(final ResourceWriter writer, final ProgressReporter progressReporter) throws IOException {
    // The progress text is looked up from getResourceName, which is the name given at
    // construction.
    write(writer, ThreadAnnotationUtil.getWriteText(getResourceName()), progressReporter);
  }

  public int getAnnotationSlot() {
    return slot;
  }

}
