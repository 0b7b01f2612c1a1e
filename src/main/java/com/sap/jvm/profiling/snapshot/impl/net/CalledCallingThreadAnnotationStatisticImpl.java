package com.sap.jvm.profiling.snapshot.impl.net;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.ThreadAnnotationUtil;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.NetworkOperationsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.UTF8StringColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledCallingThreadAnnotationStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.NetworkOperationsSerializer;
import com.sap.jvm.profiling.snapshot.net.CalledThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.net.CallingThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.net.NetworkOperations;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResouceUtil;

import java.io.IOException;

/**
 * Implementation of a {@link CalledThreadAnnotationStatistic} and {@link CallingThreadAnnotationStatistic}.
 */
public class CalledCallingThreadAnnotationStatisticImpl 
  extends SelfAndTotalValueStatisticImpl<UTF8String, NetworkOperations>
  implements CalledThreadAnnotationStatistic, CallingThreadAnnotationStatistic {
  
  /**
   * Creates an empty statistic keyed by annotation string, with two operations columns and an
   * operations serializer. The class is not final, unlike most of its siblings.
   */
  protected CalledCallingThreadAnnotationStatisticImpl(ResourceName resourceName) {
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
  public CalledCallingThreadAnnotationStatisticImpl(ResourceReader reader, ResourceName resourceName, ProgressReporter reporter) throws IOException {
    this(resourceName);
    // The progress text comes from the resource name, so it matches the annotation slot being
    // read.
    read(reader, ThreadAnnotationUtil.getReadText(resourceName) , reporter);
  }
  
  /**
   * Creates a {@link CalledCallingThreadAnnotationStatisticImpl} for the given {@link ResourceName}
   * 
   * @param resourceName the resource name
   * @param reporter the progress reporter to check for cancelling
   * 
   * @throws IOException in case of an IO failure
   * 
   * @return the created statistic
   */
  public static CalledCallingThreadAnnotationStatisticImpl create(ResourceName resourceName, ProgressReporter reporter) throws IOException {
    // The iterator is built without the extra flag that the service and socket statistics pass.
    NetworkValueIterator it = new NetworkValueIterator(resourceName, reporter, ThreadAnnotationUtil.getCreateText(resourceName));
    CalledCallingThreadAnnotationStatisticImpl result = new CalledCallingThreadAnnotationStatisticImpl(resourceName);
    // Collection is delegated to the shared annotation creator, not to a nested Creator.
    new CalledCallingThreadAnnotationStatisticCreator<NetworkOperations>().fillInStatistic(result, it);
    
    return result;
  }
  
  @Override
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
    // The write text is also derived from the resource name, so read, create and write messages
    // follow the same slot.
    write(writer, ThreadAnnotationUtil.getWriteText(getResourceName()), reporter);
  }
  
  @Override
  public int getAnnotationSlot() {
    // The slot is derived from the resource name on each call, not stored. Statistics for the same
    // resource name therefore always report the same slot.
    return SnapshotResouceUtil.getAnnotationSlot(getResourceName());
  }
}
