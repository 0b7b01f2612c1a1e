/*
 * Holds a forest of value tree nodes and an overall total, and persists it as a flat,
 * breadth-first node list followed by parent records. write walks from the roots, appending each
 * node's children and then its sub-nodes, and records each node that gained such descendants with
 * its list index and both counts. read rebuilds the links from those records in reverse, because
 * each parent's block of descendants sits after the blocks of earlier parents. The node accessors
 * cast to ValueTreeNodeBaseImpl, so every node passed in or stored must be of that class.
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
import java.util.ArrayList;
import java.util.Arrays;

public abstract class ValueTreeBaseImpl<K, V extends Value<V>, T extends ValueTreeNodeBase<K, V>>
    extends AbstractDependentResource implements ValueTreeBase<K, V, T>, SnapshotResource {

    /**
     * Null until read or init sets it; init stores the given array itself.
     */
    private ValueTreeNodeBaseImpl<K, V>[] roots = null;
    private final Serializer<T> serializer;
    private final Serializer<V> totalSerializer;
    private V total;
    private static final int VERSION = 2;
    /**
     * State bits written as one byte after each node; they may be combined, e.g. 3 means children
     * and sub-nodes.
     */
    private static final int HAS_CHILDREN = 1;
    private static final int HAS_SUB_NODES = 2;
    private static final int IS_SUB_NODE = 4;

    public ValueTreeBaseImpl(ResourceName resourceName, Serializer<T> serializer, Serializer<V> totalSerializer) {
        super(resourceName);
        this.serializer = serializer;
        this.totalSerializer = totalSerializer;
    }

    @SuppressWarnings("unchecked")
    public void read(ResourceReader reader, ProgressReporter reporter, String progressString) throws IOException {
        reader.readVersion(VERSION);
        total = totalSerializer.read(reader);
        int nrOfRoots = reader.readInt32();
        int nrOfNodes = reader.readInt32();
        // The node list starts with the roots, so it can never be shorter than the root count.
        if (nrOfRoots < 0 || nrOfNodes < nrOfRoots) {
            throw new IOException("Invalid number of tree nodes: " + nrOfNodes + ", roots: " + nrOfRoots);
        }
        ArrayList<ValueTreeNodeBaseImpl<K, V>> nodeList = new ArrayList<ValueTreeNodeBaseImpl<K, V>>();
        reporter.setWork(progressString, nrOfNodes);
        for (int i = 0; i < nrOfNodes; i++) {
            reporter.reportNextOrThrow();
            ValueTreeNodeBaseImpl<K, V> node = (ValueTreeNodeBaseImpl)serializer.read(reader);
            int state = reader.readInt8();
            // A flag can be set without a matching parent record when the writer's node had not
            // created those descendants.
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
        ValueTreeNodeBaseImpl<K, V>[] nodes = nodeList.toArray(new ValueTreeNodeBaseImpl[nodeList.size()]);
        this.roots = new ValueTreeNodeBaseImpl[nrOfRoots];
        int nrOfParents = reader.readInt32();
        // At most one record per node, as write adds at most one record per node.
        if (nrOfParents < 0 || nrOfParents > nodes.length) {
            throw new IOException("Invalid number of parent nodes: " + nrOfParents);
        }
        int[] parentIndices = new int[nrOfParents];
        int[] nrOfChildrenList = new int[parentIndices.length];
        int[] nrOfSubNodesList = new int[parentIndices.length];
        for (int i = 0; i < parentIndices.length; i++) {
            parentIndices[i] = reader.readInt32();
            nrOfChildrenList[i] = reader.readInt32();
            nrOfSubNodesList[i] = reader.readInt32();
        }
        // j marks the end of the still-unassigned prefix of the node list; each record, handled
        // last to first, claims the trailing block before j.
        int j = nodes.length;
        // Example: roots A and B, A has children C and D, B has sub-node E. The list is A B C D E,
        // with records (0,2,0) and (1,0,1). Record 1 moves j from 5 to 4 and makes E a sub-node of
        // B. Record 0 moves j to 2 and makes C and D children of A, leaving j equal to the two
        // roots.
        for (int i = parentIndices.length - 1; i >= 0; i--) {
            int nrOfChildren = nrOfChildrenList[i];
            int nrOfSubNodes = nrOfSubNodesList[i];
            // Children and sub-nodes together must fit into the unassigned prefix, or the data is
            // rejected.
            if (nrOfChildren < 0 || nrOfSubNodes < 0 || nrOfChildren > j || nrOfSubNodes > j - nrOfChildren) {
                throw new IOException("Invalid number of child nodes: " + nrOfChildren + ", sub nodes: " + nrOfSubNodes);
            }
            // write only records nodes with at least one descendant.
            assert (nrOfChildren + nrOfSubNodes > 0);
            j = j - (nrOfChildren + nrOfSubNodes);
            int parentIndex = parentIndices[i];
            // In breadth-first order a parent comes before its own block, so its index must lie
            // below the new j.
            if (parentIndex < 0 || parentIndex >= j) {
                throw new IOException("Invalid parent node index: " + parentIndex);
            }
            ValueTreeNodeBaseImpl<K, V> parent = nodes[parentIndex];
            if (nrOfChildren > 0) {
                ValueTreeNodeBaseImpl<K, V>[] children = new ValueTreeNodeBaseImpl[nrOfChildren];
                for (int k = 0; k < nrOfChildren; k++) {
                    children[k] = nodes[j + k];
                    children[k].setParent(parent);
                }
                parent.setChildren(children);
            }
            if (nrOfSubNodes > 0) {
                ValueTreeNodeBaseImpl<K, V>[] subNodes = new ValueTreeNodeBaseImpl[nrOfSubNodes];
                for (int k = 0; k < nrOfSubNodes; k++) {
                    // Within a block, children come first and sub-nodes follow, matching write's
                    // append order.
                    subNodes[k] = nodes[j + k + nrOfChildren];
                    subNodes[k].setParent(parent);
                }
                parent.setSubNodes(subNodes);
            }
        }
        assert (j == nrOfRoots);
        // Depths are recomputed for the nodes after the root prefix once all links are set; going
        // in list order handles each parent, which sits earlier, before its descendants.
        for (int i = j; i < nodes.length; i++) {
            nodes[i].recalculateDepth();
        }
        for (int i = 0; i < nrOfRoots; i++) {
            this.roots[i] = nodes[i];
        }
    }

    public final T[] getRoots() {
        // Returns the stored array itself; the unchecked cast relies on T being the node class.
        return (T[])roots;
    }

    @SuppressWarnings("unchecked")
    public final void init(T[] roots, V total) {
        this.roots = (ValueTreeNodeBaseImpl<K, V>[])roots;
        this.total = total;
    }

    @SuppressWarnings("unchecked")
    public void write(ResourceWriter writer, ProgressReporter reporter, String progressString) throws IOException {
        writer.writeVersion(VERSION);

        totalSerializer.write(total, writer);
        // Only the root count is written here; the node count follows after the traversal.
        writer.writeInt32(roots.length);

        ArrayList<ValueTreeNodeBaseImpl<K, V>> toWrite = new ArrayList<ValueTreeNodeBaseImpl<K, V>>();
        IntArrayList parentIndices = new IntArrayList();
        IntArrayList nrOfChildrenList = new IntArrayList();
        IntArrayList nrOfSubNodesList = new IntArrayList();

        toWrite.addAll(Arrays.asList(roots));

        int i = 0;
        while (i < toWrite.size()) {
            ValueTreeNodeBaseImpl<K, V> node = toWrite.get(i);
            int nrOfChildren = 0;
            int nrOfSubNodes = 0;

            // Descendants that were never created are skipped, so only the built parts of the tree
            // are written, while the state flags still record that such descendants exist.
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
            // Leaf nodes get no record, which keeps the record count at or below the node count.
            if (nrOfChildren + nrOfSubNodes > 0) {
                parentIndices.push(i);
                nrOfChildrenList.push(nrOfChildren);
                nrOfSubNodesList.push(nrOfSubNodes);
            }
            i++;
        }
        writer.writeInt32(toWrite.size());
        // i equals toWrite.size() here, so there is one unit per node written.
        reporter.setWork(progressString, i);
        for (ValueTreeNodeBaseImpl<K, V> node : toWrite) {
            reporter.reportNextOrThrow();
            serializer.write((T)node, writer);
            int state = node.hasChildren() ? HAS_CHILDREN : 0;
            state |= node.hasSubNodes() ? HAS_SUB_NODES : 0;
            state |= node.isSubNode() ? IS_SUB_NODE : 0;
            writer.writeInt8(state);
        }
        // Records are written in traversal order, which read relies on when walking them
        // backwards.
        writer.writeInt32(parentIndices.size());
        for (int index = 0; index < parentIndices.size(); index++) {
            writer.writeInt32(parentIndices.get(index));
            writer.writeInt32(nrOfChildrenList.get(index));
            writer.writeInt32(nrOfSubNodesList.get(index));
        }
    }

    @SuppressWarnings("unchecked")
    public long calculateWriteWork() {
        // Repeats write's traversal without writing, so the result equals the number of nodes
        // write will emit.
        ArrayList<ValueTreeNodeBaseImpl<K, V>> toWrite = new ArrayList<ValueTreeNodeBaseImpl<K, V>>();
        toWrite.addAll(Arrays.asList(roots));

        int i = 0;
        while (i < toWrite.size()) {
            ValueTreeNodeBaseImpl<K, V> node = toWrite.get(i);
            if (node.hasChildren() && node.hasCreatedChildren()) {
                toWrite.addAll(Arrays.asList(node.getChildren()));
            }
            if (node.hasSubNodes() && node.hasCreatedSubNodes()) {
                toWrite.addAll(Arrays.asList(node.getSubNodes()));
            }
            i++;
        }
        return i;
    }

    @SuppressWarnings("unchecked")
    public final T[] getChildren(T node) {
        return (T[])((ValueTreeNodeBaseImpl)node).getChildren();
    }

    @SuppressWarnings("unchecked")
    public final T getParent(T node) {
        return (T)((ValueTreeNodeBaseImpl)node).getParent();
    }

    @SuppressWarnings("unchecked")
    public final T getRoot(T node) {
        return (T)((ValueTreeNodeBaseImpl)node).getRoot();
    }

    @SuppressWarnings("unchecked")
    public final T[] getSubNodes(T node) {
        return (T[])((ValueTreeNodeBaseImpl)node).getSubNodes();
    }

    public boolean isModifiable() {
        return true;
    }

    public V getTotal() {
        return total;
    }

}
