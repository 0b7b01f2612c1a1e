/*
 * Holds the thread dump tree for one dump of a thread dump snapshot. The dump is chosen by the id
 * of the resource name's last element, a CreateThreadDumpTree. It is fetched from the snapshot
 * through the session's resource manager and filled with roots by ThreadDumpTreeCreator. Children
 * are created on demand in createChildren against the same dump, which is kept in threadDump.
 */
package com.sap.jvm.profiling.snapshot.impl.thread;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueTreeBaseImpl;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.Serializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.ThreadDumpItemSerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.ThreadDumpValuesSerializer;
import com.sap.jvm.profiling.snapshot.thread.Elements;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpSnapshot;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpTree;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpTreeItem;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpValue;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpValueTreeNode;
import com.sap.jvm.profiling.thread.ThreadDump;

import java.io.IOException;

public final class ThreadDumpTreeImpl
    extends
    ValueTreeBaseImpl<ThreadDumpTreeItem, ThreadDumpValue, ThreadDumpValueTreeNode>
    implements
    ThreadDumpTree {

  /**
   * The dump that every on-demand expansion queries; when the snapshot's slot for the id is null,
   * the tree is left unfilled.
   */
  private ThreadDump threadDump;

  /**
   * The key and value serializers are wrapped into a node serializer for the base tree; the value
   * serializer is also passed on separately.
   */
  protected ThreadDumpTreeImpl(ResourceName name,
      Serializer<ThreadDumpTreeItem> keySerializer,
      Serializer<ThreadDumpValue> valueSerializer) {
    super(name, new ThreadDumpTreeNodeSerializer(keySerializer, valueSerializer),
        valueSerializer);
  }

  /**
   * Uses a ThreadDumpItemSerializer for keys that itself wraps a value serializer, plus a separate
   * ThreadDumpValuesSerializer for values.
   */
  protected ThreadDumpTreeImpl(ResourceName name) {
    this(name, new ThreadDumpItemSerializer(new ThreadDumpValuesSerializer()),
        new ThreadDumpValuesSerializer());
  }

  public ThreadDumpTreeImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter)
      throws IOException {
    this(name);
    // the tree is rebuilt from the snapshot, not read from the reader
    Elements.CreateThreadDumpTree createThreadDumpTree =
        (Elements.CreateThreadDumpTree) name.getLastElement();
    // The element's id is used directly as the index into the snapshot's array of dumps.
    int dumpIndex = createThreadDumpTree.getId();
    ThreadDumpSnapshot snapshot =
        (ThreadDumpSnapshot) SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(name);
    ThreadDump[] dumps = snapshot.getThreadDumps(reporter);
    // A null array from the snapshot is reported as an IOException, so the tree is never built
    // without dumps.
    if (dumps == null) { throw new IOException("The thread dumps could not be read"); }
    threadDump = dumps[dumpIndex];
    if (threadDump != null) {
      new ThreadDumpTreeCreator(name).fillIn(this, threadDump);
    }
  }

  /**
   * Follows the same steps as the reading constructor without taking a reader. It throws
   * IOException when the snapshot yields no dumps and returns an empty tree when the selected dump
   * is null.
   */
  public static ThreadDumpTreeImpl create(ResourceName name, ProgressReporter reporter)
      throws IOException {

    Elements.CreateThreadDumpTree createThreadDumpTree =
        (Elements.CreateThreadDumpTree) name.getLastElement();
    int dumpIndex = createThreadDumpTree.getId();
    ThreadDumpSnapshot snapshot =
        (ThreadDumpSnapshot) SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(name);
    ThreadDump[] dumps = snapshot.getThreadDumps(reporter);
    if (dumps == null) { throw new IOException("The thread dumps could not be read"); }
    ThreadDumpTreeImpl tree = new ThreadDumpTreeImpl(name);
    tree.threadDump = dumps[dumpIndex];
    if (tree.threadDump != null) {
      new ThreadDumpTreeCreator(tree.getResourceName()).fillIn(tree, tree.threadDump);
    }
    return tree;

  }

  @Override
  public void createChildren(ThreadDumpValueTreeNode node, ProgressReporter reporter)
      throws IOException {
    // Callers must only expand a node flagged as having children and not yet expanded; a fresh
    // creator recomputes the children from threadDump.
    assert node.hasChildren();
    assert !node.hasCreatedChildren();
    new ThreadDumpTreeCreator(getResourceName()).setChildren((ThreadDumpValueTreeNodeImpl) node,
        threadDump);
  }

  @Override
  public void createSubNodes(ThreadDumpValueTreeNode node, ProgressReporter reporter)
      throws IOException {
    // The creator adds no sub nodes, so this call never changes the node.
    assert node.hasSubNodes();
    assert !node.hasCreatedSubNodes();
    new ThreadDumpTreeCreator(getResourceName()).setSubNodes((ThreadDumpValueTreeNodeImpl) node,
        threadDump);
  }

  @Override
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
    // The message template with its placeholder is passed to the base writer for progress
    // reporting.
    super.write(writer, reporter, I18n._s("Writing the thread dump tree ... (<%> %)"));
  }

  @Override
  public void initTree(ThreadDumpValueTreeNode[] roots, ThreadDumpValue total) {
    // Called back by ThreadDumpTreeCreator.fillIn to install the roots and their summed value in
    // the base tree.
    super.init(roots, total);
  }
}
