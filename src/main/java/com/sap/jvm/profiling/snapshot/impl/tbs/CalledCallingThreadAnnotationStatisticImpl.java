/*
 * Holds a self-and-total statistic of TimeAndDist values keyed by UTF8String for one thread
 * annotation slot, serving both the called and the calling annotation views. An instance is either
 * read back from a ResourceReader or built by create, which feeds an event iterator through a
 * creator into an empty statistic; write stores it again. ThreadAnnotationUtil derives the
 * progress texts for reading, creating and writing from the resource name.
 */
package com.sap.jvm.profiling.snapshot.impl.tbs;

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
import com.sap.jvm.profiling.snapshot.resource.SnapshotResouceUtil;
import com.sap.jvm.profiling.snapshot.tbs.CalledThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.tbs.CallingThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;

import java.io.IOException;

public class CalledCallingThreadAnnotationStatisticImpl extends
    SelfAndTotalValueStatisticImpl<UTF8String, TimeAndDist>
    implements CalledThreadAnnotationStatistic, CallingThreadAnnotationStatistic {
  
  /**
   * Annotation slot taken from the resource name at construction; it stays fixed for the life of
   * the object.
   */
  private final int slot;

  protected CalledCallingThreadAnnotationStatisticImpl(ResourceName name) {
    // One UTF8String key column and two TimeAndDist value columns, with one serializer for the
    // values.
    super(name, new UTF8StringColumn(), new TimeAndDistColumnImpl(), new TimeAndDistColumnImpl(), new TimeAndDistSerializer());
    slot = SnapshotResouceUtil.getAnnotationSlot(name);
  }

  public CalledCallingThreadAnnotationStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter)
      throws IOException {
    this(name);
    // Reading runs after this(name), so the columns and slot exist before data is loaded.
    read(reader, ThreadAnnotationUtil.getReadText(name), reporter);
  }

  public static CalledCallingThreadAnnotationStatisticImpl create(ResourceName name, ProgressReporter reporter)
      throws IOException {
    // Event iterator over the performance values selected by the name, reporting progress with the
    // create text.
    PerformanceValueIterator it = PerformanceValueIterator
        .getEventIterator(name, reporter, ThreadAnnotationUtil.getCreateText(name));
    CalledCallingThreadAnnotationStatisticImpl result = new CalledCallingThreadAnnotationStatisticImpl(name);
    // Fills the empty statistic from the iterator; the result is returned only after the creator
    // has finished.
    new CalledCallingThreadAnnotationStatisticCreator<TimeAndDist>()
        .fillInStatistic(result, it);
    return result;
  }

  @Override
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
    write(writer, ThreadAnnotationUtil.getWriteText(getResourceName()), reporter);
  }
  
  @Override
  public int getAnnotationSlot() {
    return slot;
  }

}
