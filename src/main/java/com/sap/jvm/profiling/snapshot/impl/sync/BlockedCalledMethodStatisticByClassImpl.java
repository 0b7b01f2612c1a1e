/*
 * Builds, reads and writes a statistic of blocked-synchronization time and count grouped by
 * ClassObject. create wraps one synchronization event iterator for the resource name in an array
 * and hands it to CalledMethodStatisticByClassCreator, which fills an empty instance. The reader
 * constructor fills the same kind of empty instance from a stored resource. The class key column
 * is built with the session taken from the resource name.
 */
package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.ClassColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndCountColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledMethodStatisticByClassCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.sync.BlockedCalledMethodStatisticByClass;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

public class BlockedCalledMethodStatisticByClassImpl
  extends SelfAndTotalValueStatisticImpl<ClassObject, TimeAndCount> 
  implements BlockedCalledMethodStatisticByClass
{
  /**
   * Empty statistic with a class key column and two TimeAndCount value columns; both the reading
   * and the creating paths begin here.
   */
  protected BlockedCalledMethodStatisticByClassImpl(ResourceName name)
  {
    super(name,
          new ClassColumn(name.getSession()),
          new TimeAndCountColumnImpl(),
          new TimeAndCountColumnImpl(),
          new TimeAndCountSerializer());
  }

  public BlockedCalledMethodStatisticByClassImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter)
    throws IOException
  {
    this(name);
    // Loads the stored rows into the empty instance, reporting progress through reporter.
    read(reader, I18n.___2("Reading the method statistic by class ... (<%> %)"), reporter);
  }

  public static BlockedCalledMethodStatisticByClassImpl create(ResourceName name, ProgressReporter reporter)
    throws IOException
  {
    // One-element iterator array that reports creation progress under its own message; the last
    // argument is false here, as in the other blocked classes.
    SynchronizationEventIteratorImpl[] its = 
      new SynchronizationEventIteratorImpl[] { 
        new SynchronizationEventIteratorImpl(name, 
                                             reporter, 
                                             I18n.___2("Creating the method statistic by class ... (<%> %)"), 
                                             false) };
    BlockedCalledMethodStatisticByClassImpl result = new BlockedCalledMethodStatisticByClassImpl(name);
    // Unlike the filter-based variants, this creator takes no combiner and reads nothing from the
    // last element of the name.
    new CalledMethodStatisticByClassCreator<TimeAndCount>().fillInStatistic(result, its);
    return result;
  }
  
  /**
   * Writes through the inherited statistic write under the class statistic's progress message.
   */
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException
  {
    write(writer, I18n.___2("Writing the method statistic by class ... (<%> %)"), reporter);
  }
}
