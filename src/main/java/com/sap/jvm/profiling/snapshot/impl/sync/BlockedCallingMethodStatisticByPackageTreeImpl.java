/*
 * Builds and stores a tree keyed by package name whose nodes hold self and total TimeAndCount
 * values for blocked synchronization. A filled tree comes either from create, which streams
 * synchronization events through a package tree creator, or from the reader constructor, which
 * loads what write stored. Both routes start at the protected constructor, so reading and writing
 * share one pair of serializers.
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
import com.sap.jvm.profiling.snapshot.impl.util.creator.CallingMethodStatisticByPackageTreeCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.PackageNameSerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.sync.BlockedCallingMethodStatisticByPackageTree;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

public class BlockedCallingMethodStatisticByPackageTreeImpl
    extends SelfAndTotalValueTreeImpl<PackageName, TimeAndCount> implements BlockedCallingMethodStatisticByPackageTree {

  /**
   * Makes an empty tree; the package name and TimeAndCount serializers fixed here are the ones the
   * inherited read and write use, so a stored tree must be read back with the same pair.
   */
  protected BlockedCallingMethodStatisticByPackageTreeImpl(ResourceName name) {
    super(name, new PackageNameSerializer(), new TimeAndCountSerializer());
  }

  public BlockedCallingMethodStatisticByPackageTreeImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException {
    this(name);
    read(reader, reporter, I18n.___2("Reading the blocked calling method statistic by package ... (<%> %)"));
  }

  public static BlockedCallingMethodStatisticByPackageTreeImpl create(ResourceName name, ProgressReporter reporter)
      throws IOException {
    // Wrapped in an array because the creator accepts several iterators; only one iterator over
    // this resource's events is used here.
    SynchronizationEventIteratorImpl[] its = { new SynchronizationEventIteratorImpl(name, reporter,
        I18n.___2("Creating the blocked calling method statistic by package ... (<%> %)"), false) };
    BlockedCallingMethodStatisticByPackageTreeImpl tree = new BlockedCallingMethodStatisticByPackageTreeImpl(name);
    // Fills the empty tree from that iterator; null stands in the slot where
    // BlockedCallingMethodTreeImpl passes a TreePruner.
    new CallingMethodStatisticByPackageTreeCreator<TimeAndCount>().fillIn(tree, null, its);
    return tree;
  }

  @Override
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
    super.write(writer, reporter, I18n
        .___2("Writing the blocked calling method statistic by package ... (<%> %)"));
  }

}
