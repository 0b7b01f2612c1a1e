/*
 * Builds, reads and writes a flat statistic of blocked-synchronization time and count grouped by
 * PackageName. create feeds one synchronization event iterator for the resource name to
 * CalledMethodStatisticByPackageCreator, which fills an empty instance. The reader constructor
 * loads a stored instance instead. The key column takes no session, and no filter or combiner is
 * read from the name.
 */
package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.PackageNameColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndCountColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledMethodStatisticByPackageCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.sync.BlockedCalledMethodStatisticByPackage;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

public class BlockedCalledMethodStatisticByPackageImpl
  extends SelfAndTotalValueStatisticImpl<PackageName, TimeAndCount> 
  implements BlockedCalledMethodStatisticByPackage
{
  /**
   * Empty statistic with a package name key column and two TimeAndCount value columns; reading and
   * creating both start here.
   */
  protected BlockedCalledMethodStatisticByPackageImpl(ResourceName name)
  {
    super(name,
          new PackageNameColumn(),
          new TimeAndCountColumnImpl(),
          new TimeAndCountColumnImpl(), 
          new TimeAndCountSerializer());
  }

  public BlockedCalledMethodStatisticByPackageImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter)
    throws IOException
  {
    this(name);
    // Fills the empty instance from the stored resource, reporting progress through reporter.
    read(reader, I18n.___2("Reading the method statistic by package ... (<%> %)"), reporter);
  }

  public static BlockedCalledMethodStatisticByPackageImpl create(ResourceName name, ProgressReporter reporter)
    throws IOException
  {
    // A one-element iterator array, since the creator accepts several iterators; it reports
    // progress under the creation message.
    SynchronizationEventIteratorImpl[] its = 
      new SynchronizationEventIteratorImpl[] { 
        new SynchronizationEventIteratorImpl(name, 
                                             reporter,
                                             I18n.___2("Creating the method statistic by package ... (<%> %)"),
                                             false) };
    BlockedCalledMethodStatisticByPackageImpl result = new BlockedCalledMethodStatisticByPackageImpl(name);
    // The creator fills result from the single iterator and needs no combiner.
    new CalledMethodStatisticByPackageCreator<TimeAndCount>().fillInStatistic(result, its);
    return result;
  }
  
  /**
   * Writes through the inherited statistic write under the package statistic's progress message.
   */
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException
  {
    write(writer, I18n.___2("Writing the method statistic by package ... (<%> %)"), reporter);
  }
}
