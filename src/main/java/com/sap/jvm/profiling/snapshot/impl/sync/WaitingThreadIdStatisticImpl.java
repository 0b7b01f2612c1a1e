/*
 * Per-thread statistic of time and count values, keyed by thread id together with name, computed
 * from synchronization wait events. An instance is either built by create, which runs a
 * ThreadIdStatisticCreator over a wait-event iterator, or read back from a resource. write stores
 * it again. All three paths rely on the column and serializer setup done by the protected
 * constructor.
 */
package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationWaitEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.ThreadIdAndNameColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndCountColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ThreadIdStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndName;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;
import com.sap.jvm.profiling.snapshot.sync.WaitingThreadIdStatistic;

import java.io.IOException;

public final class WaitingThreadIdStatisticImpl
  extends ValueStatisticImpl<ThreadIdAndName, TimeAndCount> implements WaitingThreadIdStatistic {

  /**
   * The key column, value column and serializer chosen here define the stored layout, so reading
   * and writing only match when both instances come from this constructor.
   */
  protected WaitingThreadIdStatisticImpl(ResourceName resourceName) {
    super(resourceName, new ThreadIdAndNameColumnImpl(), new TimeAndCountColumnImpl(),
      new TimeAndCountSerializer());
  }

  /**
   * Fills the freshly set up instance from the reader, reporting progress under the given title;
   * I/O failures propagate to the caller.
   */
  public WaitingThreadIdStatisticImpl(ResourceReader reader, ResourceName resourceName,
      ProgressReporter reporter) throws IOException {
    this(resourceName);

    String title = I18n._s("Reading the waiting thread id statistic ... (<%> %)");
    read(reader, title, reporter);
  }

  /**
   * Walks the wait events of the given resource, with the iterator reporting progress, and lets
   * the creator add each thread's time and count to a new statistic.
   */
  public static WaitingThreadIdStatisticImpl create(ResourceName eventsResource,
      ProgressReporter reporter) throws IOException {

    SynchronizationWaitEventIteratorImpl it =
      new SynchronizationWaitEventIteratorImpl(eventsResource, reporter,
        I18n._s("Creating the waiting thread id statistic ... (<%> %)"));

    // The statistic takes the events resource as its own resource name.
    WaitingThreadIdStatisticImpl result = new WaitingThreadIdStatisticImpl(eventsResource);
    new ThreadIdStatisticCreator<TimeAndCount>().fillInStatistic(result, it);

    return result;
  }

  /**
   * Delegates to the inherited write, supplying the title used for progress reporting.
   */
  @Override
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
    String title = I18n._s("Writing the waiting thread id statistic ... (<%> %)");
    write(writer, title, reporter);
  }
}
