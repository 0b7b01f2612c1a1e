/*
 * Holds a statistic keyed by FilterEntity values, with two TimeAndDist value columns per key. It
 * is loaded from a stored resource by the reading constructor, or built by create from an array of
 * performance-value iterators. When building, a CalledFrameCombiner made from the filters of the
 * resource name's last element maps frames to filter entities, and the creator fills the statistic
 * through it. Progress texts call the result the component statistic.
 */
package com.sap.jvm.profiling.snapshot.impl.performance;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.impl.framecombiner.CalledFrameCombiner;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.FilterEntityColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndDistColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledFilterStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndDistSerializer;
import com.sap.jvm.profiling.snapshot.performance.CalledFilterStatistic;
import com.sap.jvm.profiling.snapshot.performance.TimeAndDist;
import com.sap.jvm.profiling.snapshot.performance.elements.CreateCalledFilterStatistic;

import java.io.IOException;

/**
 * Only the called view is implemented here; there is no calling-side interface.
 */
public class CalledFilterStatisticImpl extends SelfAndTotalValueStatisticImpl<FilterEntity, TimeAndDist> implements CalledFilterStatistic {

  /**
   * Creates an empty statistic whose key column stores FilterEntity values.
   */
  protected CalledFilterStatisticImpl(final ResourceName name) {
    super(name, 
          new FilterEntityColumn(), 
          new TimeAndDistColumnImpl(), 
          new TimeAndDistColumnImpl(),
          new TimeAndDistSerializer());
  }

  public CalledFilterStatisticImpl(final ResourceReader reader, final ResourceName name, final ProgressReporter progressReporter) throws IOException {
    this(name);
    // Must follow this(name), because it fills the columns created by that call.
    read(reader, I18n.___2("Reading the component statistic ... (<%> %)"), progressReporter);
  }

  public static CalledFilterStatisticImpl create(final ResourceName name, final ProgressReporter progressReporter) throws IOException {
    // Gets several iterators at once, unlike the thread statistics, which use a single event
    // iterator.
    final PerformanceValueIterator[] its = PerformanceValueIterator.getIterators(name, progressReporter, 
              I18n.___2("Creating the component statistic ... (<%> %)"), false);
    final CalledFilterStatisticImpl result = new CalledFilterStatisticImpl(name);
    // Precondition: the name's last element must be a CreateCalledFilterStatistic, otherwise this
    // cast throws ClassCastException.
    final CreateCalledFilterStatistic filterElement = (CreateCalledFilterStatistic) name.getLastElement();
    // The filters carried by the name decide which FilterEntity each frame is combined into.
    final CalledFrameCombiner<FilterEntity> combiner = new CalledFrameCombiner<FilterEntity>(FilterEntity.create(filterElement.getFilters()));
    // The combiner goes to the creator, which fills the empty result from all the iterators.
    new CalledFilterStatisticCreator<TimeAndDist>(combiner).fillInStatistic(result, its);
    return result;
  }

  public void write(final ResourceWriter writer, final ProgressReporter progressReporter) throws IOException {
    write(writer, I18n.___2("Writing the component statistic ... (<%> %)"), progressReporter);
  }
}
