/*
 * Holds IOOperations values keyed by UTF8String annotation values for one annotation slot,
 * building on ValueStatisticImpl with a UTF8String key column, an IOOperations value column and an
 * IOOperations serializer. An instance is filled either from a ResourceReader by the public
 * constructor or by create, which hands an empty instance and an IOValueIterator over the named
 * resource to ThreadAnnotationStatisticCreator. The progress texts for reading, creating and
 * writing, like the annotation slot, come from the resource name, so the name decides which slot
 * the instance stands for.
 */
package com.sap.jvm.profiling.snapshot.impl.io;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.ThreadAnnotationUtil;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.IOOperationsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.UTF8StringColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ThreadAnnotationStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.IOOperationsSerializer;
import com.sap.jvm.profiling.snapshot.io.IOOperations;
import com.sap.jvm.profiling.snapshot.io.ThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResouceUtil;

import java.io.IOException;

public final class ThreadAnnotationStatisticImpl extends ValueStatisticImpl<UTF8String, IOOperations>
                                                 implements ThreadAnnotationStatistic {

  /**
   * Builds an empty statistic, and both entry points start here, so the choice of columns and
   * serializer is made in one place.
   */
  protected ThreadAnnotationStatisticImpl(ResourceName name) {
    super(name, new UTF8StringColumn(), new IOOperationsColumnImpl(), new IOOperationsSerializer());
  }

  public ThreadAnnotationStatisticImpl(ResourceReader in, ResourceName name, ProgressReporter progressReporter)
      throws IOException {
    this(name);
    read(in, ThreadAnnotationUtil.getReadText(name), progressReporter);
  }

  public static ThreadAnnotationStatisticImpl create(ResourceName name, ProgressReporter progressReporter)
      throws IOException {
    IOValueIterator it = new IOValueIterator(name, progressReporter, ThreadAnnotationUtil.getCreateText(name));
    ThreadAnnotationStatisticImpl result = new ThreadAnnotationStatisticImpl(name);
    new ThreadAnnotationStatisticCreator<IOOperations>().fillInStatistic(result, it);
    return result;
  }

  @Override
  public void write(ResourceWriter out, ProgressReporter progressReporter) throws IOException {
    write(out, ThreadAnnotationUtil.getWriteText(getResourceName()), progressReporter);
  }

  @Override
  public int getAnnotationSlot() {
    // Computed from the resource name on each call, since the instance stores no slot of its own.
    return SnapshotResouceUtil.getAnnotationSlot(getResourceName());
  }
}
