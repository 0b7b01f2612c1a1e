/*
 * Builds, reads and writes a statistic of blocked-synchronization time and count keyed by
 * MethodObject. create passes one synchronization event iterator for the resource name to
 * CalledMethodStatisticCreator, which fills an empty instance. The reader constructor loads a
 * stored instance instead. The method key column is built with the session from the resource name,
 * and the class is final, so the protected constructor is reachable only from within this class
 * and its package.
 */
package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.MethodColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndCountColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledMethodStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.sync.BlockedCalledMethodStatistic;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

public final class BlockedCalledMethodStatisticImpl
  extends SelfAndTotalValueStatisticImpl<MethodObject, TimeAndCount> 
  implements BlockedCalledMethodStatistic
{
  /**
   * Empty statistic with a method key column, two TimeAndCount value columns and a TimeAndCount
   * serializer; reading and creating both start here.
   */
  protected BlockedCalledMethodStatisticImpl(ResourceName name)
  {
    super(name,
          new MethodColumn(name.getSession()),
          new TimeAndCountColumnImpl(),
          new TimeAndCountColumnImpl(),
          new TimeAndCountSerializer());
  }

  public BlockedCalledMethodStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter)
    throws IOException
  {
    this(name);
    // Fills the empty instance from the stored resource, reporting progress through reporter.
    read(reader, I18n.___2("Reading the method statistic ... (<%> %)"), reporter);
  }

  public static BlockedCalledMethodStatisticImpl create(ResourceName name, ProgressReporter reporter)
    throws IOException
  {
    // One-element iterator array, since the creator accepts several; it reports progress under the
    // creation message.
    SynchronizationEventIteratorImpl[] its = 
      new SynchronizationEventIteratorImpl[] { 
        new SynchronizationEventIteratorImpl(name, 
                                             reporter,
                                             I18n.___2("Creating the method statistic ... (<%> %)"),
                                             false) };
    BlockedCalledMethodStatisticImpl result = new BlockedCalledMethodStatisticImpl(name);
    // The creator fills result directly from the single iterator, with no combiner or filter.
    new CalledMethodStatisticCreator<TimeAndCount>().fillInStatistic(result, its);
    return result;
  }
  
  /**
   * Writes through the inherited statistic write under the method statistic's progress message.
   */
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException
  {
    write(writer, I18n.___2("Writing the method statistic ... (<%> %)"), reporter);
  }
}
