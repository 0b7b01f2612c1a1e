package com.sap.jvm.profiling.snapshot.impl.net;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.NetworkOperationsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.UTF8StringColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledCallingThreadNameStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.NetworkOperationsSerializer;
import com.sap.jvm.profiling.snapshot.net.CalledThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.net.CallingThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.net.NetworkOperations;

import java.io.IOException;

/**
 * Implementation of a {@link CalledThreadNameStatistic} and {@link CallingThreadNameStatistic}.
 */
public final class CalledCallingThreadNameStatisticImpl 
  extends SelfAndTotalValueStatisticImpl<UTF8String, NetworkOperations>
  implements CalledThreadNameStatistic, CallingThreadNameStatistic {

  /**
   * Creates an empty statistic keyed by thread name string, with two operations columns and an
   * operations serializer. The public constructor and create() both start from this and then fill
   * it.
   */
  protected CalledCallingThreadNameStatisticImpl(ResourceName resourceName) {
    super(resourceName, new UTF8StringColumn(), new NetworkOperationsColumnImpl(), new NetworkOperationsColumnImpl(), new NetworkOperationsSerializer());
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
  public CalledCallingThreadNameStatisticImpl(ResourceReader reader, ResourceName resourceName, ProgressReporter reporter) throws IOException {
    this(resourceName);
    // This uses the same progress text as the thread-id statistic, so the two cannot be told apart
    // by their messages.
    read(reader, I18n.___2("Reading the thread statistic ... (<%> %)"), reporter);
  }

  /**
   * Creates a {@link CalledCallingThreadNameStatisticImpl} for the given {@link ResourceName}
   * 
   * @param resourceName the resource name
   * @param reporter the progress reporter to check for cancelling
   * 
   * @throws IOException in case of an IO failure
   * 
   * @return the created statistic
   */
  public static CalledCallingThreadNameStatisticImpl create(ResourceName resourceName, ProgressReporter reporter) throws IOException {
    // The iterator is built without the extra flag that the service and socket statistics pass.
    NetworkValueIterator it = new NetworkValueIterator(resourceName, reporter, I18n.___2("Creating the thread statistic ... (<%> %)"));
    CalledCallingThreadNameStatisticImpl result = new CalledCallingThreadNameStatisticImpl(resourceName);
    // Collection is delegated to the shared thread-name creator, not to a nested Creator.
    new CalledCallingThreadNameStatisticCreator<NetworkOperations>().fillInStatistic(result, it);
    
    return result;
  }
  
  @Override
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
    write(writer, I18n.___2("Writing the thread statistic ... (<%> %)"), reporter);
  }
}
