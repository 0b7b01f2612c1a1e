package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationBlockingEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledMethodStatisticByPackageTreeCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.PackageNameSerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.sync.BlockingCalledMethodStatisticByPackageTree;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

/**
 * Implementation of the {@link BlockingCalledMethodStatisticByPackageTree} interface which is created through an aggregation from the read
 * synchronization blocking events.
 * 
 */
public class BlockingCalledMethodStatisticByPackageTreeImpl extends SelfAndTotalValueTreeImpl<PackageName, TimeAndCount> implements
    BlockingCalledMethodStatisticByPackageTree {
  
  /**
   * The tree variant keyed by package name needs only key and value serializers, not the columns
   * of the flat package statistic.
   */
  protected BlockingCalledMethodStatisticByPackageTreeImpl(ResourceName name) {
    super(name, new PackageNameSerializer(), new TimeAndCountSerializer());
  }
  
  public BlockingCalledMethodStatisticByPackageTreeImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter)
      throws IOException {
    // The structure must exist before read fills it.
    this(name);
    // Tree reading takes the reporter before the message, the reverse of the flat statistics.
    read(reader, reporter, I18n.___2("Reading the blocking method statistic by package ... (<%> %)"));
  }
  
  /**
   * Create a tree by a {@link ResourceName} and a {@link ProgressReporter}.
   * 
   * @param name the resource name
   * @param reporter the progress reporter which will be used to show the progress
   * @return the created tree
   * @throws IOException iff an I/O error occurs
   */
  public static BlockingCalledMethodStatisticByPackageTreeImpl create(final ResourceName name, final ProgressReporter reporter)
      throws IOException {
    // A single iterator in an array, as the tree creator expects.
    final SynchronizationBlockingEventIteratorImpl[] its = new SynchronizationBlockingEventIteratorImpl[] { new SynchronizationBlockingEventIteratorImpl(
        name, reporter, I18n.___2("Creating the blocking method statistic by package ... (<%> %)")) };
    final BlockingCalledMethodStatisticByPackageTreeImpl tree = new BlockingCalledMethodStatisticByPackageTreeImpl(name);
    // The tree is filled in place and returned only after fillIn completes.
    new CalledMethodStatisticByPackageTreeCreator<TimeAndCount>().fillIn(tree, null, its);
    return tree;
  }
  
  @Override
  public void write(final ResourceWriter writer, final ProgressReporter reporter) throws IOException {
    // Delegates to the tree base class with the reporter ahead of the message.
    super.write(writer, reporter, I18n.___2("Writing the blocking method statistic by package ... (<%> %)"));
  }
}
