package com.sap.jvm.profiling.snapshot.impl.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.impl.framecombiner.CalledFrameCombiner;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.FilterEntityColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.NetworkOperationsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledFilterStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.NetworkOperationsSerializer;
import com.sap.jvm.profiling.snapshot.net.CalledFilterStatistic;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.net.NetworkOperations;

import java.io.IOException;

/**
 * Implementation of a {@link CalledFilterStatistic}.
 */
public class CalledFilterStatisticImpl extends SelfAndTotalValueStatisticImpl<FilterEntity, NetworkOperations> implements CalledFilterStatistic {
  
  /**
   * Creates an empty statistic keyed by filter entity, with two operations columns and an
   * operations serializer. The class is not final.
   */
  protected CalledFilterStatisticImpl(ResourceName resourceName) {
    super(resourceName, new FilterEntityColumn(), new NetworkOperationsColumnImpl(), new NetworkOperationsColumnImpl(), new NetworkOperationsSerializer());
  }
  
  /**
   * Constructor
   * 
   * @param reader the resource reader to read the data from
   * @param resourceName the resource name
   * @param reporter the progress reporter
   * 
   * @throws IOException in case of an IO failure
   */
  public CalledFilterStatisticImpl(ResourceReader reader, ResourceName resourceName, ProgressReporter reporter) throws IOException {
    this(resourceName);
    read(reader, I18n.___2("Reading the component statistic ... (<%> %)"), reporter); 
  }
  
  /**
   * Creates a {@link CalledFilterStatisticImpl} for the given {@link ResourceName}
   * 
   * @param resourceName the resource name
   * @param reporter the progress reporter to check for cancelling
   * 
   * @throws IOException in case of IO failure
   * 
   * @return the created statistic
   */
  public static CalledFilterStatisticImpl create(ResourceName resourceName, ProgressReporter reporter) throws IOException {
    // This uses several iterators instead of one. All of them are handed to the creator together.
    NetworkValueIterator[] its = NetworkValueIterator.getIterators(resourceName, reporter, I18n.___2("Creating the component statistic ... (<%> %)"), false);
    CalledFilterStatisticImpl result = new CalledFilterStatisticImpl(resourceName);
    
    // The last element of the resource name must be a CreateCalledFilterStatistic. Any other
    // element throws ClassCastException before anything is collected.
    Elements.CreateCalledFilterStatistic filterElement = (Elements.CreateCalledFilterStatistic)resourceName.getLastElement();
    // The combiner maps frames to the filter entities built from that element's filters.
    CalledFrameCombiner<FilterEntity> combiner = new CalledFrameCombiner<FilterEntity>(FilterEntity.create(filterElement.getFilters()));
    // The creator fills the result from all iterators through the combiner.
    new CalledFilterStatisticCreator<NetworkOperations>(combiner).fillInStatistic(result, its);
    
    return result;
  }

  @Override
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
    write(writer, I18n.___2("Writing the component statistic ... (<%> %)"), reporter);   
  }	
}
