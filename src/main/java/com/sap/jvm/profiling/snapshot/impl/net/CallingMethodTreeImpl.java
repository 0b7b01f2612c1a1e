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
 * Calling method tree implementation.
 */
final public class CallingMethodTreeImpl extends SelfAndTotalValueTreeImpl<MethodLocation, NetworkOperations>
  implements CallingMethodTree {

  /**
   * Constructor of an empty tree.
   * 
   * @param name the resource name that should be used for this created resource
   */
  protected CallingMethodTreeImpl(ResourceName name) {
    // This uses the same key and value serializers as CalledMethodTreeImpl, so both trees share
    // one stored value format.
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
  public CallingMethodTreeImpl(ResourceReader reader, ResourceName name, ProgressReporter progressReporter)
  throws IOException {
    // The tree must exist empty before read() can fill it.
    this(name);
    this.read(reader, progressReporter, I18n.___2("Reading the method tree ... (<%> %)"));
  }

  /**
   * Create the calling method tree.
   * 
   * @param name the resource name that should be used for this created resource
   * @param progressReporter progress reporter
   * @return the new resource
   * @throws IOException if disk IO goes wrong
   */
  static public CallingMethodTreeImpl create(ResourceName name, ProgressReporter progressReporter)
  throws IOException {
    // The iterators and the pruner are the same as in CalledMethodTreeImpl.create(). Only the
    // creator class differs.
    NetworkValueIterator[] its =
      NetworkValueIterator.getIterators(name, progressReporter, I18n.___2("Creating the method tree ... (<%> %)"), false);
    CallingMethodTreeImpl res = new CallingMethodTreeImpl(name);
    (new CallingMethodTreeCreator<NetworkOperations>()).fillIn(res, new CalledMethodTreeImpl.TreePruner(), its);
    return res;
  }

  @Override
  public void createChildren(SelfAndTotalValueTreeNode<MethodLocation, NetworkOperations> node,
                             ProgressReporter progressReporter) throws IOException {
    // Children are created lazily, once per node, and never twice.
    assert node.hasChildren();
    assert !node.hasCreatedChildren();
    // Each expansion opens a new iterator and rescans the samples of this resource.
    NetworkValueIterator it =
      new NetworkValueIterator(getResourceName(), progressReporter, I18n.___2("Creating the children ... (<%> %)"));

    CallingMethodTreeCreator<NetworkOperations> treeCreator = new CallingMethodTreeCreator<NetworkOperations>();
    // This tree reuses the called tree's pruner, so changing CalledMethodTreeImpl.TreePruner also
    // changes pruning here.
    treeCreator.setChildren(new CalledMethodTreeImpl.TreePruner(), (SelfAndTotalValueTreeNodeImpl)node, it);
  }

  @Override
  public void createSubNodes(SelfAndTotalValueTreeNode<MethodLocation, NetworkOperations> node,
                             ProgressReporter progressReporter) throws IOException {
    // Sub nodes follow the same once-per-node rule as children.
    assert node.hasSubNodes();
    assert !node.hasCreatedSubNodes();
    NetworkValueIterator it =
      new NetworkValueIterator(getResourceName(), progressReporter, I18n.___2("Creating the children ... (<%> %)"));

    CallingMethodTreeCreator<NetworkOperations> treeCreator = new CallingMethodTreeCreator<NetworkOperations>();
    // The cast only succeeds for nodes built by this tree implementation.
    treeCreator.setSubNodes(new CalledMethodTreeImpl.TreePruner(), (SelfAndTotalValueTreeNodeImpl)node, it);
  }

  @Override
  public void write(ResourceWriter writer, ProgressReporter progressReporter)
  throws IOException {
    super.write(writer, progressReporter, I18n.___2("Writing the method tree ... (<%> %)"));
  }
}
