/*
 * Holds a tree keyed by MethodLocation with TimeAndDist values, either read back from a stored
 * resource or computed from the named resource's performance values. Computed trees are built with
 * a TreePruner. Children and sub-nodes of a node can be filled in later through createChildren and
 * createSubNodes. Each of those calls obtains a fresh set of iterators from the tree's own
 * resource name and hands them to a new CalledMethodTreeCreator with a new TreePruner. Tree reads
 * and writes pass the reporter before the message.
 */
package com.sap.jvm.profiling.snapshot.impl.tbs;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeNodeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.Pruner;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledMethodTreeCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.MethodLocationSerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndDistSerializer;
import com.sap.jvm.profiling.snapshot.tbs.CalledMethodTree;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

import java.io.IOException;

public class CalledMethodTreeImpl
  extends SelfAndTotalValueTreeImpl<MethodLocation, TimeAndDist>
  implements CalledMethodTree {

  protected CalledMethodTreeImpl(ResourceName resourceName) {
    super(resourceName, new MethodLocationSerializer(), new TimeAndDistSerializer());
  }

  public CalledMethodTreeImpl(ResourceReader reader, ResourceName resourceName,
      ProgressReporter reporter) throws IOException {
    this(resourceName);
    read(reader, reporter, I18n.___2("Reading the method tree ... (<%> %)"));
  }

  public static CalledMethodTreeImpl create(ResourceName resourceName,
      ProgressReporter reporter) throws IOException {
    PerformanceValueIterator[] performanceValueIterators =
        PerformanceValueIterator.getIterators(resourceName, reporter,
            I18n.___2("Creating the method tree ... (<%> %)"), false);
    CalledMethodTreeImpl impl = new CalledMethodTreeImpl(resourceName);
    // The same pruning rule is passed here and in both lazy creation methods below, so nodes added
    // later follow the same cut-off as the first build.
    new CalledMethodTreeCreator<TimeAndDist>().fillIn(impl, new TreePruner(),
        performanceValueIterators);
    return impl;
  }

  @Override
  public void createChildren(
      SelfAndTotalValueTreeNode<MethodLocation, TimeAndDist> parentNode,
      ProgressReporter reporter) throws IOException {
    // Preconditions: the node must report children that have not been created yet; with assertions
    // disabled, nothing checks this.
    assert parentNode.hasChildren();
    assert !parentNode.hasCreatedChildren();

    // Each call obtains new iterators from getResourceName(), because no iterators are kept
    // between calls.
    PerformanceValueIterator[] performanceValueIterators =
        PerformanceValueIterator.getIterators(getResourceName(), reporter,
            I18n.___2("Creating the children ... (<%> %)"), false);
    // The cast requires the node to be a SelfAndTotalValueTreeNodeImpl; any other implementation
    // throws ClassCastException.
    new CalledMethodTreeCreator<TimeAndDist>().setChildren(new TreePruner(),
        (SelfAndTotalValueTreeNodeImpl<MethodLocation, TimeAndDist>) parentNode,
        performanceValueIterators);
  }

  @Override
  public void createSubNodes(SelfAndTotalValueTreeNode<MethodLocation, TimeAndDist> parentNode,
      ProgressReporter reporter) throws IOException {
    // Preconditions: the node must report sub-nodes that have not been created yet; this reuses
    // the children progress message.
    assert parentNode.hasSubNodes();
    assert !parentNode.hasCreatedSubNodes();

    PerformanceValueIterator[] performanceValueIterators =
        PerformanceValueIterator.getIterators(getResourceName(), reporter,
            I18n.___2("Creating the children ... (<%> %)"), false);
    new CalledMethodTreeCreator<TimeAndDist>().setSubNodes(new TreePruner(),
        (SelfAndTotalValueTreeNodeImpl<MethodLocation, TimeAndDist>) parentNode,
        performanceValueIterators);
  }

  @Override
  public void write(ResourceWriter writer,
      ProgressReporter reporter) throws IOException {
    super.write(writer, reporter, I18n.___2("Writing the method tree ... (<%> %)"));
  }

  /**
   * Decides, from max times only, whether a node is dropped. A node is dropped if it is tiny
   * against the whole tree, or tiny against its parent.
   */
  public static class TreePruner implements Pruner<TimeAndDist> {

    public boolean shouldPrune(TimeAndDist value, TimeAndDist parentValue, TimeAndDist totalValue) {
      long valueTime = value.getMaxTime();
      // The node is pruned if its time is at most 0.01% of the total time: with a total of
      // 1,000,000 the bound is 100, so a node with 100 is pruned and one with 101 is kept; a zero
      // time is pruned whenever the total is not negative.
      if (0.0001 * totalValue.getMaxTime() >= valueTime) {
        return true;
      }
      long parentValueTime = parentValue.getMaxTime();
      // Shifting left by 7 multiplies by 128, so the node is pruned when the parent's time is at
      // least 128 times its own. For example, a time of 10 is pruned under a parent of 1280 but
      // kept under 1279.
      if (parentValueTime >= (valueTime << 7)) {
        return true;
      }
      return false;
    }
  }

}
