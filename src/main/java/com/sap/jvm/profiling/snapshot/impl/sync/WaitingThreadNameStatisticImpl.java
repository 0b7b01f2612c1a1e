/*
 * Per-thread-name statistic of time and count values, computed from synchronization wait events
 * and keyed by the thread name as a UTF8String. create builds it by running a
 * ThreadNameStatisticCreator over a wait-event iterator, and the reader constructor restores it
 * from a resource. write stores it again. All paths share the column and serializer setup of the
 * protected constructor.
 */
package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationWaitEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndCountColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.UTF8StringColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ThreadNameStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;
import com.sap.jvm.profiling.snapshot.sync.WaitingThreadNameStatistic;

import java.io.IOException;

public final class WaitingThreadNameStatisticImpl extends
  ValueStatisticImpl<UTF8String, TimeAndCount> implements WaitingThreadNameStatistic {

  /**
   * A UTF8String key column, a time-and-count value column and a matching serializer fix the
   * stored layout for both read and write.
   */
  protected WaitingThreadNameStatisticImpl(ResourceName resourceName) {
    super(resourceName, new UTF8StringColumn(), new TimeAndCountColumnImpl(),
      new TimeAndCountSerializer());
  }

  /**
   * Loads the stored entries into the newly set up instance, with progress shown under the given
   * title; IOException reaches the caller.
   */
  public WaitingThreadNameStatisticImpl(ResourceReader reader, ResourceName resourceName,
      ProgressReporter reporter) throws IOException {
    this(resourceName);

    String title = I18n._s("Reading the waiting thread name statistic ... (<%> %)");
    read(reader, title, reporter);
  }

  /**
   * Iterates the wait events of the given resource, and the creator accumulates time and count per
   * thread name into a fresh statistic.
   */
  public static WaitingThreadNameStatisticImpl create(ResourceName eventsResource,
      ProgressReporter reporter) throws IOException {

    SynchronizationWaitEventIteratorImpl it =
      new SynchronizationWaitEventIteratorImpl(eventsResource, reporter,
        I18n._s("Creating the waiting thread name statistic ... (<%> %)"));

    // The result is named after the events resource it was computed from.
    WaitingThreadNameStatisticImpl result = new WaitingThreadNameStatisticImpl(eventsResource);
    new ThreadNameStatisticCreator<TimeAndCount>().fillInStatistic(result, it);

    return result;
  }

  /**
   * Writes through the inherited method, passing the progress title for this statistic.
   */
  @Override
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
    String title = I18n._s("Writing the waiting thread name statistic ... (<%> %)");
    write(writer, title, reporter);
  }
}
