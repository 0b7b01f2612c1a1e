/*
 * Holds a forest of value tree nodes plus a total value, and stores it as a resource in a flat
 * breadth-first layout. The write method queues the nodes from the roots, writes each with a state
 * byte, then writes one record for each node that has attached nodes, giving its index and its
 * counts of children and sub-nodes. The read method reads the flat list back and walks those
 * records from the end to relink parents, children and sub-nodes. The roots and total must be set
 * by init or read before getRoots, write or calculateWriteWork are used.
 */
package com.sap.jvm.profiling.snapshot.impl.util.collections;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.resource.AbstractDependentResource;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.Serializer;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResource;
import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;
import com.sap.jvm.profiling.snapshot.util.ValueTreeNodeBase;
import com.sap.jvm.profiling.util.IntArrayList;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;

public abstract class ValueTreeBaseImpl<K, V extends Value<V>, T extends ValueTreeNodeBase<K, V>>
    extends AbstractDependentResource implements ValueTreeBase<K, V, T>, SnapshotResource {

  /**
   * Format version, checked by read and written by write, so data written under one value can only
   * be read back under the same value.
   */
  private static final int VERSION       = 2;

  /**
   * Bits of the per-node state byte; they match the bits that setHasChildren, setHasSubNodes and
   * setIsSubNode set in the node's depth field.
   */
  private static final int HAS_CHILDREN  = 1;
  private static final int HAS_SUB_NODES = 2;
  private static final int IS_SUB_NODE   = 4;

  /**
   * Stays null until init or read has run.
   */
  private ValueTreeNodeBaseImpl<K, V>[]         roots           = null;
  private V                                     total;

  private final Serializer<T>                   serializer;
  private final Serializer<V>                   totalSerializer;

  /**
   * @param name
   *          the resource name.
   */
  public ValueTreeBaseImpl(ResourceName name, Serializer<T> serializer, Serializer<V> totalSerializer) {
    super(name);

    this.serializer = serializer;
    this.totalSerializer = totalSerializer;
  }

  public void read(ResourceReader reader, ProgressReporter reporter, String message) throws IOException {
    reader.readVersion(VERSION);

    total = totalSerializer.read(reader);

    int nrOfRoots = reader.readInt32();

    int nrOfNodes = reader.readInt32();

    // Roots are written first, so they are a prefix of the node list and cannot outnumber the
    // nodes.
    if (nrOfNodes < 0 || nrOfRoots < 0 || nrOfRoots > nrOfNodes) {
      throw new IOException("Invalid node count: " + nrOfNodes + " nodes, " + nrOfRoots + " roots");
    }

    ArrayList<ValueTreeNodeBaseImpl<K, V>> nodeList = new ArrayList<ValueTreeNodeBaseImpl<K, V>>();

    reporter.setWork(message, nrOfNodes);
    for (int i = 0; i < nrOfNodes; i++) {
      reporter.reportNextOrThrow();
      @SuppressWarnings("unchecked")
      ValueTreeNodeBaseImpl<K, V> node = (ValueTreeNodeBaseImpl<K, V>) this.serializer.read(reader);
      int state = reader.readInt8();
      if ((state & HAS_CHILDREN) != 0) {
        node.setHasChildren();
      }
      if ((state & HAS_SUB_NODES) != 0) {
        node.setHasSubNodes();
      }
      if ((state & IS_SUB_NODE) != 0) {
        node.setIsSubNode();
      }
      nodeList.add(node);
    }

    @SuppressWarnings("unchecked")
    ValueTreeNodeBaseImpl<K, V>[] nodes = nodeList.toArray(new ValueTreeNodeBaseImpl[nodeList.size()]);
    // The arrays handed out are of the read nodes' class, as in a tree built in memory, so that
    // callers can take them as arrays of their node type.
    Class<?> nodeClass = nodes.length > 0 ? nodes[0].getClass() : ValueTreeNodeBaseImpl.class;
    // With no nodes, a plain ValueTreeNodeBaseImpl array of length zero is made.
    roots = (ValueTreeNodeBaseImpl<K, V>[]) Array.newInstance(nodeClass, nrOfRoots);

    int nrOfParents = reader.readInt32();
    if (nrOfParents < 0 || nrOfParents > nodes.length) {
      throw new IOException("Invalid parent count: " + nrOfParents);
    }

    int[] parentIndices = new int[nrOfParents];
    int[] nrOfChildrenList = new int[parentIndices.length];
    int[] nrOfSubNodesList = new int[parentIndices.length];

    for (int i = 0; i < parentIndices.length; i++) {
      parentIndices[i] = reader.readInt32();
      nrOfChildrenList[i] = reader.readInt32();
      nrOfSubNodesList[i] = reader.readInt32();
    }

    // Write appends each parent's children and then its sub-nodes at the end of the queue, so the
    // last record owns the last block. Example: nodes A, B, C, D, E with 2 roots and records (0,
    // 2, 0) and (1, 0, 1): index starts at 5, the last record takes E as B's sub-node (index 4),
    // then the first takes C and D as A's children (index 2).
    int index = nodes.length;
    for (int i = parentIndices.length - 1; i >= 0; i--) {
      int nrOfChildren = nrOfChildrenList[i];
      int nrOfSubNodes = nrOfSubNodesList[i];

      if (nrOfChildren < 0 || nrOfSubNodes < 0 || nrOfChildren > index
          || nrOfSubNodes > index - nrOfChildren) {
        throw new IOException("Invalid child count: " + nrOfChildren + " children, " + nrOfSubNodes
            + " sub-nodes");
      }

      assert nrOfChildren + nrOfSubNodes > 0;

      index -= (nrOfChildren + nrOfSubNodes);

      int parentIndex = parentIndices[i];
      // A parent is queued before its own block, so its index must lie below the block's start.
      if (parentIndex < 0 || parentIndex >= index) {
        throw new IOException("Invalid parent index: " + parentIndex);
      }
      ValueTreeNodeBaseImpl<K, V> parent = nodes[parentIndex];

      if (0 < nrOfChildren) {
        @SuppressWarnings("unchecked")
        ValueTreeNodeBaseImpl<K, V>[] children = (ValueTreeNodeBaseImpl<K, V>[]) Array.newInstance(nodeClass, nrOfChildren);
        for (int j = 0; j < nrOfChildren; j++) {
          children[j] = nodes[index + j];
          children[j].setParent(parent);
        }
        parent.setChildren(children);
      }
      if (0 < nrOfSubNodes) {
        @SuppressWarnings("unchecked")
        ValueTreeNodeBaseImpl<K, V>[] subNodes = (ValueTreeNodeBaseImpl<K, V>[]) Array.newInstance(nodeClass, nrOfSubNodes);
        for (int j = 0; j < nrOfSubNodes; j++) {
          subNodes[j] = nodes[index + j + nrOfChildren];
          subNodes[j].setParent(parent);
        }
        parent.setSubNodes(subNodes);
      }
    }
    // Whatever lies before the last block taken must be exactly the roots; in the example, index 2
    // equals 2 roots.
    if (index != nrOfRoots) {
      throw new IOException("Invalid tree structure: " + index + " top level nodes, " + nrOfRoots
          + " roots");
    }

    // The node depth for the non-roots still has to be calculated.
    for (int i = index; i < nodes.length; i++) {
      // Ascending order is needed because every parent has a lower index than its nodes, so its
      // depth is already updated when recalculateDepth reads it.
      nodes[i].recalculateDepth();
    }

    for (int i = 0; i < nrOfRoots; i++) {
      this.roots[i] = nodes[i];
    }
  }

  @Override
  final public T[] getRoots() {
    // Returns the stored array itself, so changes to it change the tree.
    return (T[]) this.roots;
  }

  final public void init(T[] roots, V total) {
    // The cast requires the given roots to be ValueTreeNodeBaseImpl instances.
    this.roots = (ValueTreeNodeBaseImpl<K, V>[]) roots;
    this.total = total;
  }

  @SuppressWarnings("unchecked")
  public void write(ResourceWriter writer, ProgressReporter reporter, String message) throws IOException {
    writer.writeVersion(VERSION);
    this.totalSerializer.write(this.total, writer);

    writer.writeInt32(this.roots.length);

    ArrayList<ValueTreeNodeBaseImpl<K, V>> toWrite = new ArrayList<ValueTreeNodeBaseImpl<K, V>>();
    IntArrayList parentIndices = new IntArrayList();
    IntArrayList nrOfChildrenList = new IntArrayList();
    IntArrayList nrOfSubNodesList = new IntArrayList();

    // The list is used as a breadth-first queue: index scans it while new nodes are appended
    // behind.
    toWrite.addAll(Arrays.asList(this.roots));

    int index = 0;
    while (index < toWrite.size()) {
      ValueTreeNodeBaseImpl<K, V> node = toWrite.get(index);
      int nrOfChildren = 0;
      int nrOfSubNodes = 0;
      // Children that were flagged but never created count as zero, so the node is written with
      // its HAS_CHILDREN flag set and read leaves its children null.
      if (node.hasChildren() && node.hasCreatedChildren()) {
        ValueTreeNodeBaseImpl<K, V>[] children = node.getChildren();

        nrOfChildren = children.length;
        for (ValueTreeNodeBaseImpl<K, V> child : children) {
          toWrite.add(child);
        }
      }

      if (node.hasSubNodes() && node.hasCreatedSubNodes()) {
        ValueTreeNodeBaseImpl<K, V>[] subNodes = node.getSubNodes();

        nrOfSubNodes = subNodes.length;
        for (ValueTreeNodeBaseImpl<K, V> subNode : subNodes) {
          toWrite.add(subNode);
        }
      }
      // Only nodes with attached nodes get a record, in queue order, which is the order read
      // expects when it walks them backwards.
      if (0 < nrOfChildren + nrOfSubNodes) {
        parentIndices.push(index);
        nrOfChildrenList.push(nrOfChildren);
        nrOfSubNodesList.push(nrOfSubNodes);
      }
      index++;
    }

    writer.writeInt32(toWrite.size());
    // At this point index equals the queue size, the same number calculateWriteWork returns.
    reporter.setWork(message, index);
    for (ValueTreeNodeBaseImpl<K, V> node : toWrite) {
      reporter.reportNextOrThrow();
      ((Serializer) this.serializer).write(node, writer);

      // The state byte is rebuilt from the node's flags, and read applies it with the setters.
      int state = node.hasChildren() ? HAS_CHILDREN : 0;
      state |= node.hasSubNodes() ? HAS_SUB_NODES : 0;
      state |= node.isSubNode() ? IS_SUB_NODE : 0;

      writer.writeInt8(state);
    }

    writer.writeInt32(parentIndices.size());
    for (int i = 0; i < parentIndices.size(); i++) {
      writer.writeInt32(parentIndices.get(i));
      writer.writeInt32(nrOfChildrenList.get(i));
      writer.writeInt32(nrOfSubNodesList.get(i));
    }

  }

  @SuppressWarnings("unchecked")
  @Override
  public long calculateWriteWork() {
    ArrayList<ValueTreeNodeBaseImpl<K, V>> toWrite = new ArrayList<ValueTreeNodeBaseImpl<K, V>>();

    toWrite.addAll(Arrays.asList(this.roots));

    int index = 0;
    while (index < toWrite.size()) {
      ValueTreeNodeBaseImpl<K, V> node = toWrite.get(index);
      if (node.hasChildren() && node.hasCreatedChildren()) {
        toWrite.addAll(Arrays.asList(node.getChildren()));
      }

      if (node.hasSubNodes() && node.hasCreatedSubNodes()) {
        toWrite.addAll(Arrays.asList(node.getSubNodes()));
      }
      index++;
    }

    return index;
  }


  @Override
  final public T[] getChildren(T node) {
    // Each accessor casts the given node to the node implementation class, so nodes from another
    // implementation fail here.
    return (T[]) ((ValueTreeNodeBaseImpl<K, V>) node).getChildren();
  }

  @Override
  final public T getParent(T node) {
    return (T) ((ValueTreeNodeBaseImpl<K, V>) node).getParent();
  }

  @Override
  final public T getRoot(T node) {
    return (T) ((ValueTreeNodeBaseImpl<K, V>) node).getRoot();
  }

  @Override
  final public T[] getSubNodes(T node) {
    return (T[]) ((ValueTreeNodeBaseImpl<K, V>) node).getSubNodes();
  }

  @Override
  public boolean isModifiable() {
    return true;
  }

  @Override
  public V getTotal() {
    return this.total;
  }

}
