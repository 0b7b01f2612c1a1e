/*
 * Builds and stores a tree keyed by method location with self and total TimeAndCount values for
 * blocked synchronization, and can grow it node by node. create fills the tree from one pass over
 * the synchronization events; createChildren and createSubNodes later fill in a node whose
 * children or sub nodes exist but have not been built yet. Every building step uses the TreePruner
 * from BlockedCalledMethodTreeImpl, so the same pruner applies to the first fill and to each
 * expansion.
 */
package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeNodeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CallingMethodTreeCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.MethodLocationSerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.sync.BlockedCallingMethodTree;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

import java.io.IOException;

public class BlockedCallingMethodTreeImpl extends SelfAndTotalValueTreeImpl<MethodLocation, TimeAndCount> implements
    BlockedCallingMethodTree {

  protected BlockedCallingMethodTreeImpl(ResourceName name) {
    super(name, new MethodLocationSerializer(), new TimeAndCountSerializer());
  }

  public BlockedCallingMethodTreeImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter)
      throws IOException {
    this(name);
    read(reader, reporter, I18n.___2("Reading the blocked calling method tree ... (<%> %)"));
  }

  public static BlockedCallingMethodTreeImpl create(ResourceName name, ProgressReporter reporter) throws IOException {
    SynchronizationEventIteratorImpl[] its = { new SynchronizationEventIteratorImpl(name, reporter,
        I18n.___2("Creating the blocked calling method tree ... (<%> %)"), false) };
    BlockedCallingMethodTreeImpl tree = new BlockedCallingMethodTreeImpl(name);
    new CallingMethodTreeCreator<TimeAndCount>().fillIn(tree, new BlockedCalledMethodTreeImpl.TreePruner(), its);
    return tree;
  }

  @Override
  public void createChildren(SelfAndTotalValueTreeNode<MethodLocation, TimeAndCount> node, ProgressReporter reporter)
      throws IOException {
    // Precondition: the node reports children and they are not built yet.
    assert node.hasChildren();
    assert !node.hasCreatedChildren();
    // Each expansion opens a new iterator over this tree's resource, so every call makes a fresh
    // pass over the synchronization events.
    SynchronizationEventIteratorImpl[] its = { new SynchronizationEventIteratorImpl(getResourceName(), reporter,
        I18n.___2("Creating the children ... (<%> %)"), false) };
    // The node is cast to SelfAndTotalValueTreeNodeImpl, so it must come from a tree of this kind;
    // any other node type throws ClassCastException.
    new CallingMethodTreeCreator<TimeAndCount>().setChildren(new BlockedCalledMethodTreeImpl.TreePruner(),
        (SelfAndTotalValueTreeNodeImpl) node, its);
  }

  @Override
  public void createSubNodes(SelfAndTotalValueTreeNode<MethodLocation, TimeAndCount> node, ProgressReporter reporter)
      throws IOException {
    // Same precondition as createChildren, but for sub nodes; the iterator below also reuses the
    // children progress message.
    assert node.hasSubNodes();
    assert !node.hasCreatedSubNodes();
    SynchronizationEventIteratorImpl[] its = { new SynchronizationEventIteratorImpl(getResourceName(), reporter,
        I18n.___2("Creating the children ... (<%> %)"), false) };
    new CallingMethodTreeCreator<TimeAndCount>().setSubNodes(new BlockedCalledMethodTreeImpl.TreePruner(),
        (SelfAndTotalValueTreeNodeImpl) node, its);
  }

  @Override
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
    super.write(writer, reporter, I18n.___2("Writing the blocked calling method tree ... (<%> %)"));
  }

}
