package com.sap.jvm.profiling.snapshot.impl.mpt;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.mpt.util.MptInvocationAndTimeIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.InvocationsAndTimeColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.UTF8StringColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ThreadNameStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.InvocationsAndTimeSerializer;
import com.sap.jvm.profiling.snapshot.mpt.InvocationsAndTime;
import com.sap.jvm.profiling.snapshot.mpt.ThreadNameStatistic;

import java.io.IOException;

/**
 * Object representing the thread name statistic.
 */
public class ThreadNameStatisticImpl extends ValueStatisticImpl<UTF8String, InvocationsAndTime> 
	implements ThreadNameStatistic
{
  /**
   * Create the object, used internally.
   * @param resource the resource name of this data area
   */
  protected ThreadNameStatisticImpl(ResourceName resource)
  {
    // Same key and value layout as the thread annotation statistic, but with a fixed progress text
    // instead of one derived from the resource.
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
  public ThreadNameStatisticImpl(ResourceReader reader, ResourceName resource, ProgressReporter reporter) 
    throws IOException
  {
    this(resource);
    // The text is identical to the thread id statistic, so the two reads cannot be told apart in
    // progress output.
    this.read(reader, I18n.___2("Reading the thread statistic ... (<%> %)"), reporter);
  }

  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.snapshot.mpt.ThreadNameStatistic#write(com.sap.jvm.profiling.resource.ResourceWriter, 
   *      com.sap.jvm.profiling.resource.ProgressReporter)
   */
  public void write(ResourceWriter writer, ProgressReporter reporter)
    throws IOException
  {
    this.write(writer, I18n.___2("Writing the thread statistic ... (<%> %)"), reporter);
  }
  /**
   * Create this object from the resources.
   *
   * @param resourceName the resource name of this data area
   * @param reporterProgress the progress reporter for the create operation
   * @return this statistic object.
   * @throws IOException .
   */
  public static ThreadNameStatisticImpl create(ResourceName resourceName,
                                               ProgressReporter reporterProgress) throws IOException
  {
    // The iterator is obtained before the result object, so an IOException here leaves nothing
    // built.
    MptInvocationAndTimeIterator it = MptInvocationAndTimeIterator.get(resourceName, 
                                                                reporterProgress, 
                                                                I18n.___2("Creating the thread statistic ... (<%> %)"));
    ThreadNameStatisticImpl result = new ThreadNameStatisticImpl(resourceName);
    
    // The creator fills result in place. The returned object is this same instance.
    new ThreadNameStatisticCreator<InvocationsAndTime>().fillInStatistic(result, it);

    return result;
  }
}
