/*
 * Holds IOOperations values keyed by ThreadIdAndName on top of ValueStatisticImpl, using a thread
 * id and name key column, an IOOperations value column and an IOOperations serializer. The public
 * constructor loads the values from a ResourceReader. create instead drains an IOValueIterator
 * over the named resource into an empty instance through ThreadIdStatisticCreator. Reading,
 * creating and writing each report progress under a fixed thread statistic text.
 */
package com.sap.jvm.profiling.snapshot.impl.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.IOOperationsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.ThreadIdAndNameColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ThreadIdStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.IOOperationsSerializer;
import com.sap.jvm.profiling.snapshot.io.IOOperations;
import com.sap.jvm.profiling.snapshot.io.ThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndName;

import java.io.IOException;

public final class ThreadIdStatisticImpl extends ValueStatisticImpl<ThreadIdAndName, IOOperations>
                                         implements ThreadIdStatistic {

  protected ThreadIdStatisticImpl(ResourceName name) {
    super(name, new ThreadIdAndNameColumnImpl(), new IOOperationsColumnImpl(), new IOOperationsSerializer());
  }

  public ThreadIdStatisticImpl(ResourceReader in, ResourceName name, ProgressReporter progressReporter)
      throws IOException {
    this(name);
    // Reading runs only after this(name) has set up the columns and serializer it depends on.
    read(in, I18n._s("Reading the thread statistic ... (<%> %)"), progressReporter);
  }

  public static ThreadIdStatisticImpl create(ResourceName name, ProgressReporter progressReporter) throws IOException {
    IOValueIterator it =
        new IOValueIterator(name, progressReporter, I18n._s("Creating the thread statistic ... (<%> %)"));
    ThreadIdStatisticImpl result = new ThreadIdStatisticImpl(name);
    // The creator gets the still empty result together with the iterator, so result is complete
    // once this call returns.
    new ThreadIdStatisticCreator<IOOperations>().fillInStatistic(result, it);
    return result;
  }

  @Override
  public void write(ResourceWriter out, ProgressReporter progressReporter) throws IOException {
    write(out, I18n._s("Writing the thread statistic ... (<%> %)"), progressReporter);
  }

}
