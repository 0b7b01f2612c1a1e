/*
 * Holds a self-and-total statistic of TimeAndDist values keyed by FilterEntity, with the entities
 * built from the filters carried in the resource name. create reads several performance value
 * iterators and groups their frames with a CalledFrameCombiner before the creator fills the
 * statistic. A stored instance is loaded through the reader constructor and saved again by write.
 */
package com.sap.jvm.profiling.snapshot.impl.tbs;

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
import com.sap.jvm.profiling.snapshot.tbs.CalledFilterStatistic;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;

import java.io.IOException;

public class CalledFilterStatisticImpl extends SelfAndTotalValueStatisticImpl<FilterEntity, TimeAndDist>
    implements CalledFilterStatistic {

  protected CalledFilterStatisticImpl(ResourceName name) {
    // A FilterEntity key column plus two TimeAndDist value columns, with one serializer for the
    // values.
    super(name, new FilterEntityColumn(), new TimeAndDistColumnImpl(), new TimeAndDistColumnImpl(), new TimeAndDistSerializer());
  }

  public CalledFilterStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter)
      throws IOException {
    this(name);
    // Loads the rows once this(name) has set up the columns.
    read(reader, I18n.___2("Reading the component statistic ... (<%> %)"), reporter);
  }

  public static CalledFilterStatisticImpl create(ResourceName name, ProgressReporter reporter)
      throws IOException {
    // Gets all iterators for the name at once; the creator below merges them into one statistic.
    PerformanceValueIterator[] its = PerformanceValueIterator.getIterators(name, reporter,
        I18n.___2("Creating the component statistic ... (<%> %)"), false);
    CalledFilterStatisticImpl result = new CalledFilterStatisticImpl(name);
    // The cast requires the last element of the name to be a CreateCalledFilterStatistic; any
    // other element throws ClassCastException.
    Elements.CreateCalledFilterStatistic filterElement = (Elements.CreateCalledFilterStatistic) name.getLastElement();
    // The combiner maps frames onto the filter entities created from that element's filters.
    CalledFrameCombiner<FilterEntity> combiner = new CalledFrameCombiner<FilterEntity>(FilterEntity
        .create(filterElement.getFilters()));
    // Fills the empty statistic from every iterator through the combiner.
    new CalledFilterStatisticCreator<TimeAndDist>(combiner).fillInStatistic(result, its);
    return result;
  }

  @Override
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
    write(writer, I18n.___2("Writing the component statistic ... (<%> %)"), reporter);
  }

}
