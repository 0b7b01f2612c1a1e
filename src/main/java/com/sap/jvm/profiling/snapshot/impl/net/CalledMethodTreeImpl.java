package com.sap.jvm.profiling.snapshot.impl.net;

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
import com.sap.jvm.profiling.snapshot.impl.util.serializer.NetworkOperationsSerializer;
import com.sap.jvm.profiling.snapshot.net.CalledMethodTree;
import com.sap.jvm.profiling.snapshot.net.NetworkOperations;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

import java.io.IOException;

/**
 * Called method tree implementation.
 */
final public class CalledMethodTreeImpl extends SelfAndTotalValueTreeImpl<MethodLocation, NetworkOperations>
  implements CalledMethodTree {

  /**
   * Constructor of an empty tree.
   * 
   * @param name the resource name that should be used for this created resource
   */
  protected CalledMethodTreeImpl(ResourceName name) {
    // Keys are written with the method location serializer and values with the network operations
    // serializer. The read path and the write path both rely on this pair.
    super(name, new MethodLocationSerializer(), new NetworkOperationsSerializer());
  }

  /**
   * Constructor that reads the tree from the specified reader.
   * 
   * @param reader the reader to read from
   * @param name the resource name that should be used for this created resource
   * @param progressReporter progress reporter
   * @throws IOException if something goes wrong
   */
  public CalledMethodTreeImpl(ResourceReader reader, ResourceName name, ProgressReporter progressReporter)
  throws IOException {
    // The tree must exist empty before read() can fill it.
    this(name);
    this.read(reader, progressReporter, I18n.___2("Reading the method tree ... (<%> %)"));
  }

  /**
   * Create the called method tree.
   * 
   * @param name the resource name that should be used for this created resource
   * @param progressReporter progress reporter
   * @return the new resource
   * @throws IOException if disk IO goes wrong
   */
  static public CalledMethodTreeImpl create(ResourceName name, ProgressReporter progressReporter)
  throws IOException {
    // All iterators come from one call and are passed together to fillIn().
    NetworkValueIterator[] its =
      NetworkValueIterator.getIterators(name, progressReporter, I18n.___2("Creating the method tree ... (<%> %)"), false);

    // The tree starts empty. The creator fills it and applies TreePruner to every node.
    CalledMethodTreeImpl res = new CalledMethodTreeImpl(name);
    (new CalledMethodTreeCreator<NetworkOperations>()).fillIn(res, new TreePruner(), its);
    return res;
  }

  @Override
  public void createChildren(SelfAndTotalValueTreeNode<MethodLocation, NetworkOperations> node,
                             ProgressReporter progressReporter) throws IOException {
    // Children are created lazily, once per node. Calling this again for the same node breaks the
    // second assertion.
    assert node.hasChildren();
    assert !node.hasCreatedChildren();
    // Each call opens a new iterator over the samples of this resource, so every expansion rescans
    // them.
    NetworkValueIterator it =
      new NetworkValueIterator(getResourceName(), progressReporter, I18n.___2("Creating the children ... (<%> %)"));

    CalledMethodTreeCreator<NetworkOperations> treeCreator = new CalledMethodTreeCreator<NetworkOperations>();
    // The cast only succeeds for nodes built by this tree implementation.
    treeCreator.setChildren(new TreePruner(), (SelfAndTotalValueTreeNodeImpl)node, it);
  }

  @Override
  public void createSubNodes(SelfAndTotalValueTreeNode<MethodLocation, NetworkOperations> node,
                             ProgressReporter progressReporter) throws IOException {
    // Sub nodes follow the same once-per-node rule as children.
    assert node.hasSubNodes();
    assert !node.hasCreatedSubNodes();
    NetworkValueIterator it =
      new NetworkValueIterator(getResourceName(), progressReporter, I18n.___2("Creating the children ... (<%> %)"));

    CalledMethodTreeCreator<NetworkOperations> treeCreator = new CalledMethodTreeCreator<NetworkOperations>();
    treeCreator.setSubNodes(new TreePruner(), (SelfAndTotalValueTreeNodeImpl)node, it);
  }

  @Override
  public void write(ResourceWriter writer, ProgressReporter progressReporter)
  throws IOException {
    super.write(writer, progressReporter, I18n.___2("Writing the method tree ... (<%> %)"));
  }

  /**
   * Prunes the tree.
   */
  static public class TreePruner implements Pruner<NetworkOperations> {

    /**
     * Prunes a node if its bytes are at most 0.01% of the whole tree's bytes,
     * or if the parent has at least 128 times the node's bytes.
     */
    @Override
    public boolean shouldPrune(NetworkOperations value, NetworkOperations total, NetworkOperations entire) {
      // A node is pruned by this rule only when both its read and its written bytes are within the
      // fraction. For example, if the whole tree read 1,000,000 bytes, a node is cut at 100 read
      // bytes or fewer. Its written bytes must also be within the same share. With non-negative
      // byte counts, a node with zero read and zero written bytes is always pruned here.
      double fraction = 0.0001d;
      if (fraction * entire.getReadBytes() >= value.getReadBytes() &&
          fraction * entire.getWrittenBytes() >= value.getWrittenBytes()) {
        return true;
      }
      // Shifting by 7 multiplies by 128. For example, a node with 10 read bytes needs total read
      // bytes of at least 1,280, and the same test applies to its written bytes.
      int shift = 7;
      long readAtLeast = value.getReadBytes() << shift;
      long writtenAtLeast = value.getWrittenBytes() << shift;
      return total.getReadBytes() >= readAtLeast && total.getWrittenBytes() >= writtenAtLeast;
    }
  }
}
