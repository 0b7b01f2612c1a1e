/*
 * Builds, loads and saves a method tree keyed by MethodLocation with BytesAndObjects values, and
 * can expand single nodes later. create fills the tree from all allocation iterators via
 * CalledJRubyMethodTreeCreator, leaving out small nodes through TreePruner. createChildren and
 * createSubNodes reopen the iterators from this tree's resource name. They then let a fresh
 * creator and pruner fill one node's children or sub nodes. The same pruning rule thus holds for
 * the first build and for every later expansion.
 */
package com.sap.jvm.profiling.snapshot.impl.alloc;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.CalledJRubyMethodTree;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeNodeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.Pruner;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledJRubyMethodTreeCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.BytesAndObjectsSerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.MethodLocationSerializer;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

import java.io.IOException;

/**
 * Implementation for method tree of allocations snapshot.
 */
public final class CalledJRubyMethodTreeImpl
  extends SelfAndTotalValueTreeImpl<MethodLocation, BytesAndObjects>
  implements CalledJRubyMethodTree {

  /**
   * Empty tree whose keys are serialized with MethodLocationSerializer and values with
   * BytesAndObjectsSerializer.
   */
  protected CalledJRubyMethodTreeImpl(ResourceName name) {
    super(name,
          new MethodLocationSerializer(),
          new BytesAndObjectsSerializer());
  }

  /**
   * Reads CalledJRubyMethodTreeImpl from resource.
   */
  public CalledJRubyMethodTreeImpl(ResourceReader reader,
                                   ResourceName name,
                                   ProgressReporter reporter) throws IOException {
    this(name);

    read(reader, reporter, I18n.___2("Reading the method tree ... (<%> %)"));
  }
  
  /**
   * Creates CalledJRubyMethodTreeImpl from calling application life cycle calls.
   */
  public static CalledJRubyMethodTreeImpl create(ResourceName name, 
                                                 ProgressReporter reporter) throws IOException {
    AllocationValueIterator[] its = 
      AllocationValueIterator.getIterators(name,
                                           reporter,
                                           I18n.___2("Creating the method tree ... (<%> %)"),
                                           false);

    CalledJRubyMethodTreeImpl tree = new CalledJRubyMethodTreeImpl(name);
    
    // TreePruner is asked for each candidate node whether to leave it out; see shouldPrune below.
    new CalledJRubyMethodTreeCreator<BytesAndObjects>().fillIn(tree, new TreePruner(), its);
    
    return tree;
  }

  /**
   * Creates the children (and its values) of the given node.
   * @param node the node for which the children are to be created
   * @param reporter progress reporter
   * @throws IOException
   */
  public void createChildren(SelfAndTotalValueTreeNode<MethodLocation, BytesAndObjects> node,
                             ProgressReporter reporter) throws IOException {
    // Preconditions are that the node has children and they are not built yet. These are checked
    // only when assertions are enabled, so without them a repeated call is not stopped here.
    assert node.hasChildren();
    assert !node.hasCreatedChildren();

    // Iterators are fetched anew from the tree's own resource name, so each expansion walks the
    // allocation data again.
    AllocationValueIterator[] its = 
      AllocationValueIterator.getIterators(getResourceName(),
                                           reporter,
                                           I18n.___2("Creating the children ... (<%> %)"),
                                           false);

    // The cast requires the node to be a SelfAndTotalValueTreeNodeImpl; any other implementation
    // throws ClassCastException.
    new CalledJRubyMethodTreeCreator<BytesAndObjects>().setChildren(new TreePruner(), (SelfAndTotalValueTreeNodeImpl)node, its);
  }

  /**
   * Creates the sub nodes (and their values) of the given node.
   */
  public void createSubNodes(SelfAndTotalValueTreeNode<MethodLocation, BytesAndObjects> node,
                             ProgressReporter reporter) throws IOException {
    // Same preconditions as createChildren, for sub nodes instead of children, and likewise
    // checked only with assertions on.
    assert node.hasSubNodes();
    assert !node.hasCreatedSubNodes();

    AllocationValueIterator[] its =
        AllocationValueIterator.getIterators(getResourceName(),
                                             reporter,
                                             I18n.___2("Creating the children ... (<%> %)"),
                                             false);

    // setSubNodes gets a new TreePruner, so sub nodes are pruned by the same rule as children.
    new CalledJRubyMethodTreeCreator<BytesAndObjects>().setSubNodes(new TreePruner(), (SelfAndTotalValueTreeNodeImpl)node, its);

  }

  /**
   * Writes CalledJRubyMethodTreeImpl to resource.
   */
  public void write(ResourceWriter writer,
                    ProgressReporter reporter) throws IOException {
    super.write(writer, reporter, I18n.___2("Writing the method tree ... (<%> %)"));
  }

  /**
   * Default implementation for pruner interface.
   */
  public static class TreePruner implements Pruner<BytesAndObjects> {

    /**
     * Returns true when the node is too small to keep. That holds if its heap plus stack bytes or
     * objects are at most one ten-thousandth of the total, or at most 1/128 of the parent's. The
     * first test that fires returns, so a node is kept only if it passes all four.
     */
    @Override
    public boolean shouldPrune(BytesAndObjects value, BytesAndObjects parentValue, BytesAndObjects totalValue) {
      
      // Shifting left by 7 multiplies by 128, which sets the parent tests to the 1/128 ratio.
      int scale = 7;
      
      double fraction = 0.0001;
      
      // Example: total bytes of 2,000,000 give a limit of 200, so a node with 200 bytes is pruned
      // and one with 201 is kept. Because of >=, a node with zero bytes is pruned whenever the
      // total is not negative.
      if (fraction * (totalValue.getHeapBytes() + totalValue.getStackBytes()) >= (value.getHeapBytes() + value.getStackBytes()))
        return true;
      
      if (fraction * (totalValue.getHeapObjects() + totalValue.getStackObjects()) >= (value.getHeapObjects() + value.getStackObjects())) 
        return true;
      
      // Example: 10 objects become 1280, so a parent with 1280 objects prunes the node, while 11
      // objects (1408) survive under that parent.
      long relativeObjects = (value.getHeapObjects() + value.getStackObjects()) << scale;

      if ((parentValue.getHeapObjects() + parentValue.getStackObjects()) >= relativeObjects)
        return true;
      
      // The same parent test for bytes: 1000 bytes become 128,000, so the node is pruned under a
      // parent with 128,000 bytes or more.
      long relativeBytes = (value.getHeapBytes() + value.getStackBytes()) << scale;

      if ((parentValue.getHeapBytes() + parentValue.getStackBytes()) >= relativeBytes)
        return true;
      
      return false;
    }
  }

}
