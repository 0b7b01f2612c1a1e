package com.sap.jvm.profiling.snapshot.impl.alloc;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.CalledThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.alloc.CallingThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.impl.util.ThreadAnnotationUtil;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.BytesAndObjectsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.UTF8StringColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledCallingThreadAnnotationStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.BytesAndObjectsSerializer;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResouceUtil;

import java.io.IOException;

/**
 * Implementation of the called and calling thread annotation statistics
 * for allocation profiles.
 * 
 * The {@link SelfAndTotalValueStatisticImpl} of this statistic uses the following columns:
 * 
 * <ul>
 * 
 *   <li>
 *    key : {@link UTF8StringColumn}
 *    <br/>
 *    values of the annotation
 *   </li>
 *   
 *   <li>
 *    'self' values of type {@link BytesAndObjectsColumnImpl}
 *   </li>
 *   
 *   <li>
 *    'total' values of type {@link BytesAndObjectsColumnImpl}
 *   </li>
 *   
 *   <li>
 *    properties of allocation
 *    <br/>
 *    stored in a {@link BytesAndObjectsSerializer}
 *   </li>
 *   
 * </ul>
 */
public class CalledCallingThreadAnnotationStatisticImpl
  extends SelfAndTotalValueStatisticImpl<UTF8String,BytesAndObjects>
  implements CalledThreadAnnotationStatistic,CallingThreadAnnotationStatistic {

  /**
   * Base constructor for partially initialized objects.
   */
  protected CalledCallingThreadAnnotationStatisticImpl(ResourceName name) {
    // The keys are annotation values held as UTF8String, with separate self and total value
    // columns.
    super(name,
          new UTF8StringColumn(),
          new BytesAndObjectsColumnImpl(),
          new BytesAndObjectsColumnImpl(),
          new BytesAndObjectsSerializer());
  }

  /**
   * Create a statistic object from the given data.
   * 
   * @param reader
   *  to use for reading the data of the statistic resource
   *  
   * @param name
   *  of the statistic resource
   *  
   * @param reporter
   *  to be used for reporting progress
   *  
   * @throws IOException
   *  thrown by the resource manager in case of a problem with the resource
   */
  public CalledCallingThreadAnnotationStatisticImpl(ResourceReader    reader,
                                                    ResourceName      name,
                                                    ProgressReporter  reporter)
    throws IOException {

    this(name);
    // Unlike the other statistics here, the progress text is derived from the resource name rather
    // than fixed.
    read(reader,ThreadAnnotationUtil.getReadText(name),reporter);
  }

  /**
   * This method creates a new thread annotation statistic
   * and stores it under the given resource name.
   * 
   * The {@link ResourceName} must point to an {@link AllocationProfile} which is
   * either serialized or is allocation profile by sampling and contains
   * events
   * 
   * @param name
   *  of the resource of the allocation profile
   *  
   * @param reporter
   *  to be used to report progress
   *  
   * @return
   *  the newly created thread annotation statistic
   *  
   * @throws IOException
   */
  public static CalledCallingThreadAnnotationStatisticImpl
    create(ResourceName name,
           ProgressReporter reporter)
    throws IOException {
    
    // This uses a single event iterator, like the array length statistics, rather than the
    // iterator array used by the class statistic.
    AllocationValueIterator it = 
      AllocationValueIterator.getEventIterator(name,reporter,
                                               ThreadAnnotationUtil.getCreateText(name));
    
    // The creator fills the result from the event iterator.
    CalledCallingThreadAnnotationStatisticImpl result =
      new CalledCallingThreadAnnotationStatisticImpl(name);
    
    (new CalledCallingThreadAnnotationStatisticCreator<BytesAndObjects>()).fillInStatistic(result,it);
    return result;
  }

  /**
   * Write the contained statistic in the thread annotation statistic format.
   * 
   * The progress is reported using the given progress reporter.
   * 
   * @param writer
   *  to use for writing the data to the resource
   *  
   * @param reporter
   *  to use for reporting the progress
   *  
   * @throws IOException
   *  thrown by the resource manager in case of a problem with the resource
   */
  public void write(ResourceWriter writer, ProgressReporter reporter)
    throws IOException {
    // There is no name parameter, so the text is derived from this statistic's own resource name.
    write(writer,ThreadAnnotationUtil.getWriteText(getResourceName()),reporter);
  }
  
  /**
   * @return
   *  the slot on which the annotation is stored.
   */
  public int getAnnotationSlot() {
    // The slot is derived from the resource name on every call and is not stored in the statistic.
    return SnapshotResouceUtil.getAnnotationSlot(getResourceName());
  }

}
