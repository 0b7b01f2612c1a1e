/*
 * Holds a self-and-total statistic of network operations keyed by network connection. It is filled
 * either by reading a stored resource in the public constructor or by aggregating raw network
 * records in create. Both ways begin with the protected constructor, which fixes the column layout
 * used by read, the creator and write alike. During create, Creator walks a NetworkValueIterator
 * and feeds a collector. The collector keeps per-connection totals, an overall sum and
 * per-connection self values, the last only for records that have a self root.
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
import com.sap.jvm.profiling.snapshot.impl.util.column.NetworkConnectionColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.NetworkOperationsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.SelfAndTotalStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.NetworkOperationsSerializer;
import com.sap.jvm.profiling.snapshot.net.CalledSocketStatistic;
import com.sap.jvm.profiling.snapshot.net.CallingSocketStatistic;
import com.sap.jvm.profiling.snapshot.net.NetworkConnection;
import com.sap.jvm.profiling.snapshot.net.NetworkOperations;

import java.io.IOException;

/**
 * Implementation of a {@link CalledSocketStatistic} and {@link CallingSocketStatistic}.
 */
public final class CalledCallingSocketStatisticImpl 
  extends SelfAndTotalValueStatisticImpl<NetworkConnection, NetworkOperations>
  implements CalledSocketStatistic, CallingSocketStatistic {
  
  /**
   * Sets the connection key column, two separate operation columns for the value columns, and the
   * operations serializer. The result is empty until it is read or filled.
   */
  protected CalledCallingSocketStatisticImpl(ResourceName resourceName) {
    super(resourceName, new NetworkConnectionColumnImpl(), new NetworkOperationsColumnImpl(), new NetworkOperationsColumnImpl(), new NetworkOperationsSerializer());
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
  public CalledCallingSocketStatisticImpl(ResourceReader reader, ResourceName resourceName, ProgressReporter reporter) throws IOException {
    this(resourceName);
    // Must follow this(resourceName), since reading needs the columns installed there.
    read(reader, I18n.___2("Reading the socket statistic ... (<%> %)"), reporter);
  }
  
  /**
   * Creates a {@link CalledCallingSocketStatisticImpl} for the given {@link ResourceName}
   * 
   * @param resourceName the resource name
   * @param reporter the progress reporter to check for cancelling
   * 
   * @throws IOException in case of an IO failure
   * 
   * @return the created statistic
   */
  public static CalledCallingSocketStatisticImpl create(ResourceName resourceName, ProgressReporter reporter) throws IOException {
    // Creator casts the iterator it receives, so it has to be a NetworkValueIterator; progress is
    // reported with the given message.
    NetworkValueIterator it = new NetworkValueIterator(resourceName, reporter, I18n.___2("Creating the socket statistic ... (<%> %)"), true);
    CalledCallingSocketStatisticImpl result = new CalledCallingSocketStatisticImpl(resourceName);
    // The collecting pass consumes all records of the iterator and writes the aggregated values
    // into result.
    new Creator().fillInStatistic(result, it);
    
    return result;
  }
  
  @Override
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
    // Delegates to the inherited writer with a socket-specific progress message.
    write(writer, I18n.___2("Writing the socket statistic ... (<%> %)"), reporter);
  }
  
  private static class Creator extends SelfAndTotalStatisticCreator<NetworkConnection, NetworkOperations> {
    
    @Override
    protected SelfAndTotalValueStatisticCollector<NetworkConnection, NetworkOperations> getCollector(ValueIterator<NetworkOperations> rawIt) throws IOException {
      // Holds only because create hands in a NetworkValueIterator; another ValueIterator type
      // would throw ClassCastException.
      NetworkValueIterator it = (NetworkValueIterator)rawIt;
      // Aggregates start at NetworkOperations.EMPTY.
      SelfAndTotalValueStatisticCollector<NetworkConnection, NetworkOperations> collector = new SelfAndTotalValueStatisticCollector<NetworkConnection, NetworkOperations>(NetworkOperations.EMPTY);
      
      while(it.next()) {   
        // Both values are read once and reused for the total, the overall sum and, when
        // applicable, the self entry.
        final NetworkConnection connection = it.getNetworkConnection();
        final NetworkOperations value = it.getValue();
        
        collector.addTotal(connection, value);
        // Adding each value to the overall sum makes the statistic-wide figure span all
        // connections.
        collector.add(value);
        
        // Records with no self root contribute to the total and the overall sum only, so a
        // connection's self value never exceeds what its self-root records brought in.
        if(it.hasSelfRoot()) {
          collector.addSelf(connection, value);
        }
      }
      
      return collector;
    }
  }
}
