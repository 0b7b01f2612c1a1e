/*
 * Holds IOOperations values keyed by UTF8String thread names. It uses the same value column and
 * serializer as the thread id statistic, but a UTF8String key column. The public constructor fills
 * it from a ResourceReader, while create feeds an IOValueIterator over the named resource into an
 * empty instance through ThreadNameStatisticCreator. Its progress texts match those of the thread
 * id statistic word for word, so progress messages alone do not tell the two apart.
 */
package com.sap.jvm.profiling.snapshot.impl.io;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.IOOperationsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.UTF8StringColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ThreadNameStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.IOOperationsSerializer;
import com.sap.jvm.profiling.snapshot.io.IOOperations;
import com.sap.jvm.profiling.snapshot.io.ThreadNameStatistic;

import java.io.IOException;

public final class ThreadNameStatisticImpl extends ValueStatisticImpl<UTF8String, IOOperations>
                                           implements ThreadNameStatistic {

  protected ThreadNameStatisticImpl(ResourceName name) {
    // The protected constructor leaves the statistic empty, and the reader constructor and create
    // are the ways it gets filled.
    super(name, new UTF8StringColumn(), new IOOperationsColumnImpl(), new IOOperationsSerializer());
  }

  public ThreadNameStatisticImpl(ResourceReader in, ResourceName name, ProgressReporter progressReporter)
      throws IOException {
    this(name);
    read(in, I18n._s("Reading the thread statistic ... (<%> %)"), progressReporter);
  }

  public static ThreadNameStatisticImpl create(ResourceName name, ProgressReporter progressReporter) throws IOException {
    IOValueIterator it =
        new IOValueIterator(name, progressReporter, I18n._s("Creating the thread statistic ... (<%> %)"));
    ThreadNameStatisticImpl result = new ThreadNameStatisticImpl(name);
    new ThreadNameStatisticCreator<IOOperations>().fillInStatistic(result, it);
    return result;
  }

  @Override
  public void write(ResourceWriter out, ProgressReporter progressReporter) throws IOException {
    write(out, I18n._s("Writing the thread statistic ... (<%> %)"), progressReporter);
  }

}
