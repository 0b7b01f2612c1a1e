package com.sap.jvm.profiling.snapshot.impl.mpt;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.mpt.util.MptTimeIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfTotalAndOtherValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.CpuAndElapsedTimeColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.InvocationDistColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.ParameterColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ParameterValuesStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.CpuAndElapsedTimeSerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.InvocationDistSerializer;
import com.sap.jvm.profiling.snapshot.mpt.CpuAndElapsedTime;
import com.sap.jvm.profiling.snapshot.mpt.ParameterValuesStatistic;
import com.sap.jvm.profiling.snapshot.resource.InvocationDist;

import java.io.IOException;

/**
 * Object representing the method parameter value statistic. 
 *
 */
public class ParameterValuesStatisticImpl extends SelfTotalAndOtherValueStatisticImpl<Parameter, CpuAndElapsedTime, InvocationDist> 
	implements ParameterValuesStatistic
{
  /**
   * Create the object, used internally.
   * @param resource the resource name of this data area
   */
  protected ParameterValuesStatisticImpl(ResourceName resource)
  {
    // The argument order must match the superclass: key column, two CpuAndElapsedTime columns
    // sharing one serializer, then the InvocationDist column with its own serializer.
    // ParameterColumn takes the session of the resource.
    super(resource, 
          new ParameterColumn(resource.getSession()),
          new CpuAndElapsedTimeColumnImpl(),
          new CpuAndElapsedTimeColumnImpl(),
          new CpuAndElapsedTimeSerializer(),
          new InvocationDistColumnImpl(),
          new InvocationDistSerializer());
  }
  
  /**
   * Constructor for reading this data area. 
   * @param reader object for reading the global data areas
   * @param resource the resource name of this data area
   * @param reporter the progress reporter for the read operation
   * @throws IOException .
   */
  public ParameterValuesStatisticImpl(ResourceReader reader, ResourceName resource, ProgressReporter reporter) 
    throws IOException
  {
    // The columns must exist before read fills them, so the protected constructor runs first.
    this(resource);
    this.read(reader, I18n.___2("Reading the method parameter value statistic ... (<%> %)"), reporter);
  }

  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.snapshot.mpt.ParameterValuesStatistic#write(com.sap.jvm.profiling.resource.ResourceWriter, 
   *      com.sap.jvm.profiling.resource.ProgressReporter)
   */
  public void write(ResourceWriter writer, ProgressReporter reporter)
    throws IOException
  {
    this.write(writer, I18n.___2("Writing the method parameter value statistic ... (<%> %)"), reporter);
  }

  /**
   * Create this object from the resources.
   *
   * @param resourceName the resource name of this data area
   * @param reporterProgress the progress reporter for the create operation
   * @return this statistic object.
   * @throws IOException .
   */
  public static ParameterValuesStatisticImpl create(ResourceName resourceName,
                                                    ProgressReporter reporterProgress) throws IOException
  {
    // The iterator is obtained before the result object, so if get throws an IOException no
    // statistic is built.
    MptTimeIterator it = MptTimeIterator.get(resourceName, 
                                             reporterProgress, 
                                             I18n.___2("Creating the method parameter value statistic ... (<%> %)"));
    ParameterValuesStatisticImpl result = new ParameterValuesStatisticImpl(resourceName);
    
    // The creator uses the same value and distribution types as the superclass and fills result in
    // place from the iterator.
    new ParameterValuesStatisticCreator<CpuAndElapsedTime>().fillInStatistic(result, it);

    // This is the same instance that was created empty just above, now filled.
    return result;
  }
}
