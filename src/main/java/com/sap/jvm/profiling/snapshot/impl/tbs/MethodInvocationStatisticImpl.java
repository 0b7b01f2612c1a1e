package com.sap.jvm.profiling.snapshot.impl.tbs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfTotalAndOtherValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.InvocationDistColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.MethodInvocationIdColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndDistColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.MethodInvocationStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.InvocationDistSerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndDistSerializer;
import com.sap.jvm.profiling.snapshot.resource.InvocationDist;
import com.sap.jvm.profiling.snapshot.resource.MethodInvocationId;
import com.sap.jvm.profiling.snapshot.tbs.MethodInvocationStatistic;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;

import java.io.IOException;

/**
 * Statistic keyed by method invocation id. It holds two TimeAndDist columns plus a third column of
 * InvocationDist values.
 */
public class MethodInvocationStatisticImpl
  extends SelfTotalAndOtherValueStatisticImpl<MethodInvocationId, TimeAndDist, InvocationDist>
  implements MethodInvocationStatistic {

  /**
   * Protected method called from features.
   * 
   * @param name Resource name.
   */
  protected MethodInvocationStatisticImpl(ResourceName name) {
    // The InvocationDist column has its own serializer, separate from the one used for the
    // TimeAndDist columns.
    super(name, new MethodInvocationIdColumn(), new TimeAndDistColumnImpl(), new TimeAndDistColumnImpl(), new TimeAndDistSerializer(),
      new InvocationDistColumnImpl(), new InvocationDistSerializer());
  }

  /**
   * Constructor called from the snapshot reader.
   * 
   * @param reader Resource reader.
   * @param name Resource name.
   * @param reporter Reports the progress of the iterator.
   * @throws IOException Thrown if there is a problem creating the temporally resources.
   */
  public MethodInvocationStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException {
    // The columns, including the InvocationDist one, must exist before read fills them.
    this(name);
    read(reader, I18n.___2("Reading the method invocation statistic ... (<%> %)"), reporter);		
  }

  /**
   * Create a statistic from the given iterator.
   * 
   * @param name
   * @param reporter Reports the progress of the iterator.
   * @return A method statistic.
   * @throws IOException Thrown if there is a problem creating the temporally resources.
   */
  public static MethodInvocationStatisticImpl create(ResourceName name, ProgressReporter reporter) throws IOException {
    // Built from the single event iterator, unlike the calling statistics, which take an array of
    // iterators.
    PerformanceValueIterator it = PerformanceValueIterator.getEventIterator(name, reporter, I18n.___2("Creating the method invocation statistic ... (<%> %)"));
    MethodInvocationStatisticImpl result = new MethodInvocationStatisticImpl(name);
    // The statistic stays empty until the creator has consumed the event iterator.
    new MethodInvocationStatisticCreator<TimeAndDist>().fillInStatistic(result, it);
    return result;
  }

  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
    write(writer, I18n.___2("Writing the method invocation statistic ... (<%> %)"), reporter);
  }
}
