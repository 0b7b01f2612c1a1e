/*
 * Holds a self-and-total statistic of network operations keyed by network service. It is filled in
 * one of two ways: by reading a stored resource through the public constructor, or by aggregating
 * raw network records in create. Both paths start from an empty instance with the same column
 * layout. In create, a NetworkValueIterator feeds Creator, whose collector adds each record to its
 * service's total and to the overall sum, and adds records with a self root to the service's self
 * value as well. write passes the inherited writer a service-specific progress message.
 */
package com.sap.jvm.profiling.snapshot.impl.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.SelfAndTotalValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.impl.util.column.NetworkOperationsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.NetworkServiceColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.SelfAndTotalStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.NetworkOperationsSerializer;
import com.sap.jvm.profiling.snapshot.net.CalledServiceStatistic;
import com.sap.jvm.profiling.snapshot.net.CallingServiceStatistic;
import com.sap.jvm.profiling.snapshot.net.NetworkOperations;
import com.sap.jvm.profiling.snapshot.net.NetworkService;

import java.io.IOException;

/**
 * Implementation of a {@link CalledServiceStatistic} and {@link CallingServiceStatistic}.
 */
public final class CalledCallingServiceStatisticImpl 
  extends SelfAndTotalValueStatisticImpl<NetworkService, NetworkOperations>
  implements CalledServiceStatistic, CallingServiceStatistic {
  
  /**
   * Installs the service key column, separate operation columns for the two value columns, and the
   * operations serializer. The instance stays empty until read or a creator fills it.
   */
  protected CalledCallingServiceStatisticImpl(ResourceName resourceName) {
    super(resourceName, new NetworkServiceColumnImpl(), new NetworkOperationsColumnImpl(), new NetworkOperationsColumnImpl(), new NetworkOperationsSerializer());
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
  public CalledCallingServiceStatisticImpl(ResourceReader reader, ResourceName resourceName, ProgressReporter reporter) throws IOException {
    this(resourceName);
    // Reading must run after this(resourceName), which sets up the columns the data is read into.
    read(reader, I18n.___2("Reading the service statistic ... (<%> %)"), reporter);
  }
  
  /**
   * Creates a {@link CalledCallingServiceStatisticImpl} for the given {@link ResourceName}
   * 
   * @param resourceName the resource name
   * @param reporter the progress reporter to check for cancelling
   * 
   * @throws IOException in case of an IO failure
   * 
   * @return the created statistic
   */
  public static CalledCallingServiceStatisticImpl create(ResourceName resourceName, ProgressReporter reporter) throws IOException {
    // The iterator must be a NetworkValueIterator, because Creator casts to that type; progress is
    // reported under the given message.
    NetworkValueIterator it = new NetworkValueIterator(resourceName, reporter, I18n.___2("Creating the service statistic ... (<%> %)"), true);
    CalledCallingServiceStatisticImpl result = new CalledCallingServiceStatisticImpl(resourceName);
    // Runs the collecting pass over every record the iterator yields and stores the outcome in
    // result before it is returned.
    new Creator().fillInStatistic(result, it);
    
    return result;
  }
  
  @Override
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
    write(writer, I18n.___2("Writing the service statistic ... (<%> %)"), reporter);
  }
  
  private static class Creator extends SelfAndTotalStatisticCreator<NetworkService, NetworkOperations> {
    
    @Override
    protected SelfAndTotalValueStatisticCollector<NetworkService, NetworkOperations> getCollector(ValueIterator<NetworkOperations> rawIt) throws IOException {
      // The cast only succeeds for iterators created as NetworkValueIterator, as create does; any
      // other ValueIterator throws ClassCastException here.
      NetworkValueIterator it = (NetworkValueIterator)rawIt;
      // Every sum this collector builds starts from NetworkOperations.EMPTY.
      SelfAndTotalValueStatisticCollector<NetworkService, NetworkOperations> collector = new SelfAndTotalValueStatisticCollector<NetworkService, NetworkOperations>(NetworkOperations.EMPTY);
      
      while(it.next()) {
        collector.addTotal(it.getNetworkService(), it.getValue());
        // Each record is added both to its service's total and to the statistic-wide sum, so the
        // overall value covers all services.
        collector.add(it.getValue());
        
        // A record without a self root still counts toward its service's total and the overall
        // sum, but it leaves that service's self value untouched.
        if(it.hasSelfRoot()) {
          collector.addSelf(it.getNetworkService(), it.getValue());
        }
      }
      
      return collector;
    }
  }
}
