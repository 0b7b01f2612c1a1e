/*
 * Holds network operation values as a tree keyed by package name, where each node carries a self
 * and a total value. The read constructor deserializes a tree that was written earlier. create
 * builds the tree from the raw network value iterators through
 * CallingMethodStatisticByPackageTreeCreator, and it passes no pruner where the method tree passes
 * one. write uses the same serializers as read.
 */
package com.sap.jvm.profiling.snapshot.impl.net;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CallingMethodStatisticByPackageTreeCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.NetworkOperationsSerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.PackageNameSerializer;
import com.sap.jvm.profiling.snapshot.net.CallingMethodStatisticByPackageTree;
import com.sap.jvm.profiling.snapshot.net.NetworkOperations;

import java.io.IOException;

/**
 * Implementation of {@link CallingMethodStatisticByPackageTree}.
 */
public final class CallingMethodStatisticByPackageTreeImpl
  extends SelfAndTotalValueTreeImpl<PackageName, NetworkOperations>
  implements CallingMethodStatisticByPackageTree
{
  /**
   * Constructor.
   */
  protected CallingMethodStatisticByPackageTreeImpl(ResourceName name)
  {
    // Unlike the flat statistics, this passes no display columns. It passes only a serializer for
    // node keys (package names) and one for node values.
    super(name, new PackageNameSerializer(), new NetworkOperationsSerializer());
  }

  /**
   * Retrieve constructor.
   *
   * @throws IOException when an IO error occurs during reading
   */
  public CallingMethodStatisticByPackageTreeImpl(ResourceReader reader,
    ResourceName name, ProgressReporter reporter) throws IOException
  {
    this(name);
    // The tree form of read takes the reporter before the message, the reverse of the flat
    // statistics' argument order.
    read(reader, reporter, I18n.___2("Reading the method statistic by package tree ... (<%> %)"));
  }

  /**
   * Create the tree.
   *
   * @throws IOException when an IO error occurs during creating the tree
   */
  public static CallingMethodStatisticByPackageTreeImpl create(ResourceName name,
    ProgressReporter reporter) throws IOException
  {
    NetworkValueIterator[] its = NetworkValueIterator.getIterators(name, reporter,
        I18n.___2("Creating the method statistic by package tree ... (<%> %)"), false);
    CallingMethodStatisticByPackageTreeImpl tree = new CallingMethodStatisticByPackageTreeImpl(name);

    // null goes in the pruner position, where CallingMethodTreeImpl passes a
    // CalledMethodTreeImpl.TreePruner.
    new CallingMethodStatisticByPackageTreeCreator<>().fillIn(tree, null, its);
    return tree;
  }

  /** {@inheritDoc} */
  @Override
  public void write(ResourceWriter writer, ProgressReporter reporter)
    throws IOException
  {
    super.write(writer, reporter, I18n.___2("Writing the method statistic by package tree ... (<%> %)"));
  }
}
