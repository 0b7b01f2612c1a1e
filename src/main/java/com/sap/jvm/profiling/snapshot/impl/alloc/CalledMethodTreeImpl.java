/*
 * Builds, loads, saves and lazily expands an allocation call tree keyed by method location, where
 * each node carries byte and object counts. The tree is first created from one pass over the
 * allocation value iterators of its resource. Later, a node's children or sub nodes are built on
 * demand by iterating the same resource again. The same pruning rule is used for the first build
 * and for every later expansion, so small branches are dropped relative to both the root total and
 * the node's parent. Reading and writing go through the parent tree class, using serializers for
 * method locations and for byte/object values.
 */
package com.sap.jvm.profiling.snapshot.impl.alloc;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.CalledMethodTree;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeNodeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.Pruner;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledMethodTreeCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.BytesAndObjectsSerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.MethodLocationSerializer;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

import java.io.IOException;

public final class CalledMethodTreeImpl extends
    SelfAndTotalValueTreeImpl<MethodLocation, BytesAndObjects> implements
    CalledMethodTree {
  /**
   * Sets up an empty tree with the serializers for keys and values, so every other constructor and
   * create start from the same layout.
   */
  protected CalledMethodTreeImpl(final ResourceName name) {
    super(name, new MethodLocationSerializer(), new BytesAndObjectsSerializer());
  }

  /**
   * Rebuilds a stored tree by reading it back from the resource, reporting progress while it
   * reads.
   */
  public CalledMethodTreeImpl(final ResourceReader reader,
      final ResourceName name, final ProgressReporter reporter)
      throws IOException {
    this(name);
    read(reader, reporter, I18n.___2("Reading the method tree ... (<%> %)"));
  }

  /**
   * Makes a full pass over the allocation iterators of the named resource and fills a new tree,
   * pruning with TreePruner as nodes are added.
   */
  public static CalledMethodTreeImpl create(final ResourceName name,
      final ProgressReporter reporter) throws IOException {
    final AllocationValueIterator[] its =
        AllocationValueIterator.getIterators(
            name,
            reporter,
            I18n.___2("Creating the method tree ... (<%> %)"),
            false);
    final CalledMethodTreeImpl tree = new CalledMethodTreeImpl(name);

    new CalledMethodTreeCreator<BytesAndObjects>().fillIn(
        tree,
        new TreePruner(),
        its);

    return tree;
  }

  /**
   * Expands a node lazily on first access. The asserts require a node that reports children but
   * has not built them yet. The resource is scanned again from the start, and the creator attaches
   * only the pruned children of this node.
   */
  @Override
  public void createChildren(
      final SelfAndTotalValueTreeNode<MethodLocation, BytesAndObjects> node,
      final ProgressReporter reporter) throws IOException {
    assert node.hasChildren();
    assert !node.hasCreatedChildren();

    final AllocationValueIterator[] its =
        AllocationValueIterator.getIterators(
            getResourceName(),
            reporter,
            I18n.___2("Creating the children ... (<%> %)"),
            false);
    new CalledMethodTreeCreator<BytesAndObjects>().setChildren(
        new TreePruner(),
        (SelfAndTotalValueTreeNodeImpl<MethodLocation, BytesAndObjects>)node,
        its);
  }

  /**
   * Works like createChildren, but for the sub nodes of a node, with the same pruner and a fresh
   * scan of the iterators.
   */
  @Override
  public void createSubNodes(
      final SelfAndTotalValueTreeNode<MethodLocation, BytesAndObjects> node,
      final ProgressReporter reporter) throws IOException {
    assert node.hasSubNodes();
    assert !node.hasCreatedSubNodes();

    final AllocationValueIterator[] its =
        AllocationValueIterator.getIterators(
            getResourceName(),
            reporter,
            I18n.___2("Creating the children ... (<%> %)"),
            false);
    new CalledMethodTreeCreator<BytesAndObjects>().setSubNodes(
        new TreePruner(),
        (SelfAndTotalValueTreeNodeImpl<MethodLocation, BytesAndObjects>)node,
        its);
  }

  @Override
  public void write(final ResourceWriter writer,
      final ProgressReporter reporter) throws IOException {
    super.write(
        writer,
        reporter,
        I18n.___2("Writing the method tree ... (<%> %)"));
  }

  /**
   * Decides whether a child node is dropped. A node is pruned if it holds at most one
   * ten-thousandth of the total bytes or objects, or at most 1/128 of its parent's objects or
   * bytes. For example, with 1,000,000 total bytes, any node of 100 bytes or fewer is pruned.
   */
  public static class TreePruner implements Pruner<BytesAndObjects> {
    @Override
    public boolean shouldPrune(final BytesAndObjects value,
        final BytesAndObjects parentValue, final BytesAndObjects totalValue) {
      final double fraction = 0.0001d;

      if (fraction * totalValue.getBytes() >= value.getBytes()) {
        return true;
      }

      if (fraction * totalValue.getObjects() >= value.getObjects()) {
        return true;
      }

      // Shifting left by 7 multiplies by 128. For a parent with 1280 objects, a child with 10
      // objects gives 1280, so it is pruned, while a child with 11 objects gives 1408 and is kept.
      final int scale = 7;
      final long relativeObjects = value.getObjects() << scale;
      if (parentValue.getObjects() >= relativeObjects) {
        return true;
      }

      final long relativeBytes = value.getBytes() << scale;
      if (parentValue.getBytes() >= relativeBytes) {
        return true;
      }

      return false;
    }
  }
}
