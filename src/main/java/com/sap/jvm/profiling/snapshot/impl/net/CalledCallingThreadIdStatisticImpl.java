package com.sap.jvm.profiling.snapshot.impl.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.NetworkOperationsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.ThreadIdAndNameColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledCallingThreadIdStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.NetworkOperationsSerializer;
import com.sap.jvm.profiling.snapshot.net.CalledThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.net.CallingThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.net.NetworkOperations;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndName;

import java.io.IOException;

/**
 * Implementation of a {@link CalledThreadIdStatistic} and {@link CallingThreadIdStatistic}.
 */
public final class CalledCallingThreadIdStatisticImpl 
  extends SelfAndTotalValueStatisticImpl<ThreadIdAndName, NetworkOperations>
  implements CalledThreadIdStatistic, CallingThreadIdStatistic {
  
  /**
   * Creates an empty statistic keyed by thread id and name, with two operations columns and an
   * operations serializer. The public constructor and create() both start from this and then fill
   * it.
   */
  protected CalledCallingThreadIdStatisticImpl(ResourceName resourceName) {
    super(resourceName, new ThreadIdAndNameColumnImpl(), new NetworkOperationsColumnImpl(), new NetworkOperationsColumnImpl(), new NetworkOperationsSerializer());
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
  public CalledCallingThreadIdStatisticImpl(ResourceReader reader, ResourceName resourceName, ProgressReporter reporter) throws IOException {
    this(resourceName);
    // Fills the empty statistic from the stored resource. Any failure surfaces as IOException from
    // the constructor.
    read(reader, I18n.___2("Reading the thread statistic ... (<%> %)"), reporter);
  }
  
  /**
   * Creates a {@link CalledCallingThreadIdStatisticImpl} for the given {@link ResourceName}
   * 
   * @param resourceName the resource name
   * @param reporter the progress reporter to check for cancelling
   * 
   * @throws IOException in case of an IO failure
   * 
   * @return the created statistic
   */
  public static CalledCallingThreadIdStatisticImpl create(ResourceName resourceName, ProgressReporter reporter) throws IOException {
    // The iterator is built without the extra flag that the service and socket statistics pass.
    NetworkValueIterator it = new NetworkValueIterator(resourceName, reporter, I18n.___2("Creating the thread statistic ... (<%> %)"));
    CalledCallingThreadIdStatisticImpl result = new CalledCallingThreadIdStatisticImpl(resourceName);
    // Collection is delegated to the shared thread-id creator, not to a nested Creator.
    new CalledCallingThreadIdStatisticCreator<NetworkOperations>().fillInStatistic(result, it);
    
    return result;
  }
  
  @Override
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
    write(writer, I18n.___2("Writing the thread statistic ... (<%> %)"), reporter);
  }  
}
