/*
 * Builds, reads and writes a tree of blocked-synchronization time and count whose nodes are
 * PackageName values. create hands one synchronization event iterator for the resource name to
 * CalledMethodStatisticByPackageTreeCreator, which fills an empty tree. The reader constructor
 * loads a stored tree instead. The reading, creating and writing messages are the same strings as
 * those of the flat package statistic, and the inherited tree read and write take the reporter
 * before the message.
 */
package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledMethodStatisticByPackageTreeCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.PackageNameSerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.sync.BlockedCalledMethodStatisticByPackageTree;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

public class  BlockedCalledMethodStatisticByPackageTreeImpl
  extends SelfAndTotalValueTreeImpl<PackageName, TimeAndCount>
  implements BlockedCalledMethodStatisticByPackageTree
{
  /**
   * Empty tree set up with a PackageName serializer and a TimeAndCount serializer; both other
   * entry points start here.
   */
  protected BlockedCalledMethodStatisticByPackageTreeImpl(ResourceName name)
  {
    super(name,
        new PackageNameSerializer(),
        new TimeAndCountSerializer());
  }

  public BlockedCalledMethodStatisticByPackageTreeImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter)
      throws IOException
  {
    this(name);
    // Loads the stored tree into the empty instance.
    read(reader, reporter, I18n.___2("Reading the method statistic by package ... (<%> %)"));
  }

  public static BlockedCalledMethodStatisticByPackageTreeImpl create(ResourceName name, ProgressReporter reporter)
      throws IOException
  {
    // Exactly one iterator, over the events selected by name, wrapped in an array for the creator.
    SynchronizationEventIteratorImpl[] its = new SynchronizationEventIteratorImpl[] {
        new SynchronizationEventIteratorImpl(name,
                                             reporter,
                                             I18n.___2("Creating the method statistic by package ... (<%> %)"),
                                             false) };
    BlockedCalledMethodStatisticByPackageTreeImpl tree = new BlockedCalledMethodStatisticByPackageTreeImpl(name);
    // No combiner is built here, unlike the filter tree, and the last element of the name is not
    // read.
    new CalledMethodStatisticByPackageTreeCreator<TimeAndCount>().fillIn(tree, null, its);
    return tree;
  }

  /**
   * Delegates to the inherited tree write with the package progress message.
   */
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException
  {
    super.write(writer, reporter, I18n.___2("Writing the method statistic by package ... (<%> %)"));
  }
}
