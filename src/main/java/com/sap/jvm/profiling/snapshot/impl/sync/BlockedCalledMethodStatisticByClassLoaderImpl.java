/*
 * Builds, reads and writes a statistic of blocked-synchronization time and count grouped by
 * ClassLoaderObject. create feeds one synchronization event iterator for the resource name into
 * CalledMethodStatisticByClassLoaderCreator, which fills an empty instance. The reader constructor
 * fills an empty instance from a stored resource. Unlike the class and method statistics, the key
 * column here is built without the session of the resource name.
 */
package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.ClassLoaderColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndCountColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledMethodStatisticByClassLoaderCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.sync.BlockedCalledMethodStatisticByClassLoader;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

public class BlockedCalledMethodStatisticByClassLoaderImpl
  extends SelfAndTotalValueStatisticImpl<ClassLoaderObject, TimeAndCount> 
  implements BlockedCalledMethodStatisticByClassLoader
{
  /**
   * Empty statistic with a class loader key column, two TimeAndCount value columns and a
   * TimeAndCount serializer; every other path goes through this constructor first.
   */
  protected BlockedCalledMethodStatisticByClassLoaderImpl(ResourceName name)
  {
    super(name,
          new ClassLoaderColumn(),
          new TimeAndCountColumnImpl(),
          new TimeAndCountColumnImpl(),
          new TimeAndCountSerializer());
  }

  public BlockedCalledMethodStatisticByClassLoaderImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter)
    throws IOException
  {
    this(name);
    // Loads the stored rows into the freshly built instance, reporting progress with this
    // statistic's reading message.
    read(reader, I18n.___2("Reading the method statistic by class loader ... (<%> %)"), reporter);
  }

  public static BlockedCalledMethodStatisticByClassLoaderImpl create(ResourceName name, ProgressReporter reporter)
    throws IOException
  {
    // The creator takes an array of iterators; here it holds exactly one, over the events selected
    // by name.
    SynchronizationEventIteratorImpl[] its = 
      new SynchronizationEventIteratorImpl[] { 
        new SynchronizationEventIteratorImpl(name, 
                                             reporter, 
                                             I18n.___2("Creating the method statistic by class loader ... (<%> %)"), 
                                             false) };
    BlockedCalledMethodStatisticByClassLoaderImpl result = new BlockedCalledMethodStatisticByClassLoaderImpl(name);
    // No combiner or filter is involved, so the last element of the name is never inspected or
    // cast.
    new CalledMethodStatisticByClassLoaderCreator<TimeAndCount>().fillInStatistic(result, its);
    return result;
  }
  
  /**
   * Writes through the inherited statistic write under the class loader statistic's progress
   * message.
   */
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException
  {
    write(writer, I18n.___2("Writing the method statistic by class loader ... (<%> %)"), reporter);
  }
}
