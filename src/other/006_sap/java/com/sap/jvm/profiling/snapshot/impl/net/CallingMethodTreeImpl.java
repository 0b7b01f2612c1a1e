/*
 * Holds network operation values as a tree of calling method locations, with a self and a total
 * value on each node. create builds the tree from the raw network value iterators and applies the
 * TreePruner from CalledMethodTreeImpl. createChildren and createSubNodes can build deeper levels
 * later, on demand. Each of them opens a fresh iterator over the same resource and hands one node,
 * with that same pruner type, to CallingMethodTreeCreator. The read constructor instead
 * deserializes a tree that was written earlier, and write emits it with the matching serializers.
 */
package com.sap.jvm.profiling.snapshot.impl.net;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeNodeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CallingMethodTreeCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.MethodLocationSerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.NetworkOperationsSerializer;
import com.sap.jvm.profiling.snapshot.net.CallingMethodTree;
import com.sap.jvm.profiling.snapshot.net.NetworkOperations;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

import java.io.IOException;

/**
 * Implementation of {@link CallingMethodTree}.
 */
public final class CallingMethodTreeImpl
    extends SelfAndTotalValueTreeImpl<MethodLocation, NetworkOperations>
    implements CallingMethodTree
{
  /** Constructor. */
  protected CallingMethodTreeImpl(ResourceName name)
  {
    super(name, new MethodLocationSerializer(), new NetworkOperationsSerializer());
  }

  /**
   * Retrieve constructor.
   *
   * @throws IOException when an IO error occurs during reading
   */
  public CallingMethodTreeImpl(ResourceReader reader,
      ResourceName name, ProgressReporter reporter) throws IOException
  {
    this(name);
    // This must follow this(name) so that the serializers exist. In the tree form of read, the
    // reporter comes before the message.
    read(reader, reporter, I18n.___2("Reading the method tree ... (<%> %)"));
  }

  /**
   * Create the tree.
   *
   * @throws IOException when an IO error occurs during creating the tree
   */
  public static CallingMethodTreeImpl create(ResourceName name,
      ProgressReporter reporter) throws IOException
  {
    NetworkValueIterator[] its = NetworkValueIterator.getIterators(name, reporter,
        I18n.___2("Creating the method tree ... (<%> %)"), false);
    CallingMethodTreeImpl tree = new CallingMethodTreeImpl(name);

    // This uses the same pruner type as the on-demand methods below, so nodes built later are
    // pruned by the same rule as the initial levels.
    new CallingMethodTreeCreator<>().fillIn(
      tree, new CalledMethodTreeImpl.TreePruner(), its);
    return tree;
  }

  /**
   * {@inheritDoc}
   */
  public void createChildren(
      SelfAndTotalValueTreeNode<MethodLocation, NetworkOperations> node,
      ProgressReporter reporter)
    throws IOException
  {
    // Precondition, checked only when assertions are enabled: the node has children that have not
    // been created yet. Calling this twice for the same node breaks the precondition.
    assert node.hasChildren();
    assert !node.hasCreatedChildren();
    // Each call builds a new iterator that rereads the resource. The one-element array matches the
    // creator's array-based signature.
    NetworkValueIterator[] its =
      { new NetworkValueIterator(getResourceName(), reporter, I18n.___2("Creating the children ... (<%> %)")) };
    // The cast requires the node to be a SelfAndTotalValueTreeNodeImpl; any other node type raises
    // ClassCastException.
    new CallingMethodTreeCreator<>().setChildren(
      new CalledMethodTreeImpl.TreePruner(), (SelfAndTotalValueTreeNodeImpl) node, its);
  }

  /**
   * {@inheritDoc}
   */
  public void createSubNodes(
      SelfAndTotalValueTreeNode<MethodLocation, NetworkOperations> node,
      ProgressReporter reporter)
    throws IOException
  {
    // This is the same precondition as in createChildren, applied to sub-nodes. The progress
    // message about creating children is reused here.
    assert node.hasSubNodes();
    assert !node.hasCreatedSubNodes();
    NetworkValueIterator[] its =
      { new NetworkValueIterator(getResourceName(), reporter, I18n.___2("Creating the children ... (<%> %)")) };
    new CallingMethodTreeCreator<>().setSubNodes(
      new CalledMethodTreeImpl.TreePruner(), (SelfAndTotalValueTreeNodeImpl) node, its);
  }

  /**
   * {@inheritDoc}
   *
   * @see com.sap.jvm.profiling.resource.Resource#write
   */
  @Override
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException
  {
    super.write(writer, reporter, I18n.___2("Writing the method tree ... (<%> %)"));
  }
}
