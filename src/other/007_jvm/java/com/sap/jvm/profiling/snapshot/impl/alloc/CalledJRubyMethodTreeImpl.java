/*
 * Builds a tree of JRuby method locations carrying self and total allocation values, using
 * CalledJRubyMethodTreeCreator fed by allocation iterators in statistic mode. create builds the
 * tree from scratch, while createChildren and createSubNodes expand one node later by iterating
 * over all of the resource's allocations again. Each pass uses TreePruner to drop small nodes, and
 * the reader constructor and write restore and persist a built tree.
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

public final class CalledJRubyMethodTreeImpl extends SelfAndTotalValueTreeImpl<MethodLocation, BytesAndObjects> implements CalledJRubyMethodTree {
  protected CalledJRubyMethodTreeImpl(ResourceName name) {
    super(name, new MethodLocationSerializer(), new BytesAndObjectsSerializer());
  }
  
  public CalledJRubyMethodTreeImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException {
    this(name);
    read(reader, reporter, I18n.___2("Reading the method tree ... (<%> %)"));
  }
  
  public static CalledJRubyMethodTreeImpl create(ResourceName name, ProgressReporter reporter) throws IOException {
    // Passing false for usesEvents asks for statistic mode, so the work can be split across
    // several iterators unless the name requires event iteration.
    AllocationValueIterator[] its = AllocationValueIterator.getIterators(name, reporter, I18n.___2("Creating the method tree ... (<%> %)"), false);
    CalledJRubyMethodTreeImpl tree = new CalledJRubyMethodTreeImpl(name);
    new CalledJRubyMethodTreeCreator<AllocationValueIterator>().fillIn(tree, new TreePruner(), its);
    return tree;
  }
  
  @Override
  public void createChildren(SelfAndTotalValueTreeNode<MethodLocation, BytesAndObjects> node, ProgressReporter reporter) throws IOException {
    assert node.hasChildren();
    assert (!node.hasCreatedChildren());
    
    AllocationValueIterator[] its = AllocationValueIterator.getIterators(getResourceName(), reporter, I18n.___2("Creating the children ... (<%> %)"), false);
    new CalledJRubyMethodTreeCreator<AllocationValueIterator>().setChildren(new TreePruner(), (SelfAndTotalValueTreeNodeImpl)node, its);
  }
  
  @Override
  public void createSubNodes(SelfAndTotalValueTreeNode<MethodLocation, BytesAndObjects> node, ProgressReporter reporter) throws IOException {
    assert node.hasSubNodes();
    assert (!node.hasCreatedSubNodes());
    
    AllocationValueIterator[] its = AllocationValueIterator.getIterators(getResourceName(), reporter, I18n.___2("Creating the children ... (<%> %)"), false);
    new CalledJRubyMethodTreeCreator<AllocationValueIterator>().setSubNodes(new TreePruner(), (SelfAndTotalValueTreeNodeImpl)node, its);
  }
  
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
    super.write(writer, reporter, I18n.___2("Writing the method tree ... (<%> %)"));
  }

  /**
   * Prunes a node whose value is small either against the whole input or against its parent, using
   * bytes and object counts independently; a single failing test is enough to prune.
   */
  public static class TreePruner implements Pruner<BytesAndObjects> {
    public boolean shouldPrune(BytesAndObjects value, BytesAndObjects parentValue, BytesAndObjects totalValue) {
      // Prune below 0.01% of input
      double fraction = 0.0001;
      // With 1,000,000 total bytes the limit is 100, so a node of exactly 100 bytes is pruned
      // because the test uses >=.
      if (fraction * totalValue.getBytes() >= value.getBytes()) {
        return true;
      }
      if (fraction * totalValue.getObjects() >= value.getObjects()) {
        return true;
      }
      
      // Prune below 1/128 of parent
      int scale = 7;
      // Shifting left by 7 multiplies by 128: with 1280 parent objects, a node of 10 objects gives
      // 1280 and is pruned, while 11 objects gives 1408 and passes this test.
      long relativeObjects = value.getObjects() << scale;
      if (parentValue.getObjects() >= relativeObjects) {
        return true;
      }
      long relativeBytes = value.getBytes() << scale;
      if (parentValue.getBytes() >= relativeBytes) {
        return true;
      }
      return false;
    }
  }
}
