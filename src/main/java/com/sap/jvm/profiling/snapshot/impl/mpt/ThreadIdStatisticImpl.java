package com.sap.jvm.profiling.snapshot.impl.mpt;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.mpt.util.MptInvocationAndTimeIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.InvocationsAndTimeColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.ThreadIdAndNameColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ThreadIdStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.InvocationsAndTimeSerializer;
import com.sap.jvm.profiling.snapshot.mpt.InvocationsAndTime;
import com.sap.jvm.profiling.snapshot.mpt.ThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndName;

import java.io.IOException;

/**
 * Object representing the thread id statistic.
 * 
 */
public class ThreadIdStatisticImpl extends ValueStatisticImpl<ThreadIdAndName, InvocationsAndTime>
	implements ThreadIdStatistic
{
  /**
   * Create the object, used internally.
   * @param resource the resource name of this data area
   */
  protected ThreadIdStatisticImpl(ResourceName resource)
  {
    // Keys pair the thread id with its name, while ThreadNameStatisticImpl keys by name alone
    // using the same value column.
    super(resource, 
          new ThreadIdAndNameColumnImpl(),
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
  public ThreadIdStatisticImpl(ResourceReader reader, ResourceName resource, ProgressReporter reporter) 
    throws IOException
  {
    this(resource);
    // The text is identical to the thread name statistic, so the two reads cannot be told apart in
    // progress output.
    this.read(reader, I18n.___2("Reading the thread statistic ... (<%> %)"), reporter);
  }


  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.snapshot.mpt.ThreadIdStatistic#write(com.sap.jvm.profiling.resource.ResourceWriter, 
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
  public static ThreadIdStatisticImpl create(ResourceName resourceName,
                                             ProgressReporter reporterProgress) throws IOException
  {
    // The iterator is obtained before the result object, so an IOException here leaves nothing
    // built.
    MptInvocationAndTimeIterator it = MptInvocationAndTimeIterator.get(resourceName, 
                                                                reporterProgress, 
                                                                I18n.___2("Creating the thread statistic ... (<%> %)"));
    ThreadIdStatisticImpl result = new ThreadIdStatisticImpl(resourceName);
    
    // The creator fills result in place. The returned object is this same instance.
    new ThreadIdStatisticCreator<InvocationsAndTime>().fillInStatistic(result, it);

    return result;
  }

  
}
