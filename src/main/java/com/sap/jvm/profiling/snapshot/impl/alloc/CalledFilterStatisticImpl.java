/*
 * Builds, loads and saves a component statistic that maps each FilterEntity to two BytesAndObjects
 * values. Reading restores the rows from a resource. create takes the filters from the last
 * element of the resource name, turns them into FilterEntity keys for a CalledFrameCombiner, and
 * lets CalledFilterStatisticCreator fold all allocation iterators into the rows through that
 * combiner. write stores the rows with the column and serializer setup made by the protected
 * constructor.
 */
package com.sap.jvm.profiling.snapshot.impl.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.CalledFilterStatistic;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.impl.framecombiner.CalledFrameCombiner;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.BytesAndObjectsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.FilterEntityColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledFilterStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.BytesAndObjectsSerializer;

import java.io.IOException;

/**
 * Implementation for CalledFilterStatistic.
 */
public class CalledFilterStatisticImpl
    extends SelfAndTotalValueStatisticImpl<FilterEntity, BytesAndObjects>
    implements CalledFilterStatistic {
  
  /**
   * Empty statistic with a FilterEntityColumn key, two BytesAndObjects value columns and a
   * BytesAndObjectsSerializer. Both public entry points start from it.
   */
  protected CalledFilterStatisticImpl(ResourceName name) {
    super(name, 
          new FilterEntityColumn(),
          new BytesAndObjectsColumnImpl(),
          new BytesAndObjectsColumnImpl(),
          new BytesAndObjectsSerializer());
  }
  
  /**
   * Reads CalledFilterStatisticImpl from resource.
   */
  public CalledFilterStatisticImpl(ResourceReader reader,
                                   ResourceName name,
                                   ProgressReporter reporter) throws IOException {
    this(name);
    
    // Runs after this(name) so the FilterEntity and value columns are in place before rows are
    // read.
    read(reader,
         I18n.___2("Reading the component statistic ... (<%> %)"),
         reporter);
  }

  /**
   * Creates CalledFilterStatisticImpl from calling application lifecylce calls.
   */
  public static CalledFilterStatisticImpl create(ResourceName name,
                                                 ProgressReporter reporter) throws IOException {
    // The whole array of iterators is later handed to the creator at once. The false flag is
    // passed through unchanged.
    AllocationValueIterator[] its = 
      AllocationValueIterator.getIterators(name,
                                           reporter,
                                           I18n.___2("Creating the component statistic ... (<%> %)"),
                                           false);

    CalledFilterStatisticImpl result = new CalledFilterStatisticImpl(name);
    
    // The resource name must end in a CreateCalledFilterStatistic element. Any other last element
    // makes this cast throw ClassCastException, and by then the iterators have already been
    // obtained.
    Elements.CreateCalledFilterStatistic filterElement = (Elements.CreateCalledFilterStatistic)name.getLastElement();

    // The combiner carries the configured filters, so the rows the creator builds are keyed by the
    // FilterEntity values made from those filters.
    CalledFrameCombiner<FilterEntity> combiner = new CalledFrameCombiner<>(FilterEntity.create(filterElement.getFilters()));
    
    // Result is filled in place from every iterator in its.
    new CalledFilterStatisticCreator<BytesAndObjects>(combiner).fillInStatistic(result, its);
    
    return result;
  }
  
  /**
   * Writes CalledFilterStatisticImpl to resource.
   */
  public void write(ResourceWriter writer, 
                    ProgressReporter reporter) throws IOException {
    write(writer,
          I18n.___2("Writing the component statistic ... (<%> %)"),
          reporter);
  }

}
