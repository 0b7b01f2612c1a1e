package com.sap.jvm.profiling.snapshot.impl.mpt;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.mpt.util.MptInvocationAndTimeIterator;
import com.sap.jvm.profiling.snapshot.impl.util.ThreadAnnotationUtil;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.InvocationsAndTimeColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.UTF8StringColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ThreadAnnotationStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.InvocationsAndTimeSerializer;
import com.sap.jvm.profiling.snapshot.mpt.InvocationsAndTime;
import com.sap.jvm.profiling.snapshot.mpt.ThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResouceUtil;

import java.io.IOException;

/**
 * Object representing the internal thread annotation statistic. 
 *
 */
public class ThreadAnnotationStatisticImpl extends ValueStatisticImpl<UTF8String, InvocationsAndTime> 
	implements ThreadAnnotationStatistic
{
  /**
   * Create the object, used internally.
   * @param resource the resource name of this data area
   */
  protected ThreadAnnotationStatisticImpl(ResourceName resource)
  {
    // Keys are UTF8String values with one InvocationsAndTime column and its serializer. The thread
    // name statistic uses the same layout.
    super(resource, 
          new UTF8StringColumn(),
          new InvocationsAndTimeColumnImpl(),
          new InvocationsAndTimeSerializer());
  }
  
  /**
   * Constructor for reading this data area. 
   * @param reader object for reading the global data areas
   * @param resource the resource name of this data area
   * @param reporter the progress reporter for the read operation
   * @throws IOException .
   */
  public ThreadAnnotationStatisticImpl(ResourceReader reader, ResourceName resource, ProgressReporter reporter) 
    throws IOException
  {
    this(resource);
    // Unlike the other statistics, the progress text is derived from the resource name, so each
    // annotation resource reports its own text.
    this.read(reader, ThreadAnnotationUtil.getReadText(resource), reporter);
  }

  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.snapshot.mpt.ThreadAnnotationStatistic#write(com.sap.jvm.profiling.resource.ResourceWriter, 
   *      com.sap.jvm.profiling.resource.ProgressReporter)
   */
  public void write(ResourceWriter writer, ProgressReporter reporter)
    throws IOException
  {
    // getResourceName() returns the resource passed at construction, so the write text matches the
    // read and create texts for that resource.
    this.write(writer, ThreadAnnotationUtil.getWriteText(this.getResourceName()), reporter);
  }

  /**
   * Create this object from the resources.
   *
   * @param resourceName the resource name of this data area
   * @param reporterProgress the progress reporter for the create operation
   * @return this statistic object.
   * @throws IOException .
   */
  public static ThreadAnnotationStatisticImpl create(ResourceName resourceName,
                                                     ProgressReporter reporterProgress) throws IOException
  {
    // The create text is also derived from the resource name. The iterator is obtained before the
    // result object, so a failing get leaves nothing built.
    MptInvocationAndTimeIterator it = MptInvocationAndTimeIterator.get(resourceName, 
                                                                reporterProgress, 
                                                                ThreadAnnotationUtil.getCreateText(resourceName));
    ThreadAnnotationStatisticImpl result = new ThreadAnnotationStatisticImpl(resourceName);
    
    new ThreadAnnotationStatisticCreator<InvocationsAndTime>().fillInStatistic(result, it);

    return result;
  }

  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.snapshot.mpt.ThreadAnnotationStatistic#getAnnotationSlot()
   */
  public int getAnnotationSlot()
  {
	  // Computed from the resource name on each call rather than stored in this object.
	  return SnapshotResouceUtil.getAnnotationSlot(this.getResourceName());
  }
}
