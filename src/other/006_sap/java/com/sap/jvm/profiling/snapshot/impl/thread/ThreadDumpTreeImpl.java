/*
 * Provides a lazily expanded tree over one thread dump, chosen from its snapshot by the id in the
 * resource name's last element. The reader constructor and create both look up the snapshot, fetch
 * its dumps, and let ThreadDumpTreeCreator fill in the top level; the reader argument itself is
 * never read, so the tree is always rebuilt from the snapshot. Children and sub-nodes are created
 * only on demand by createChildren and createSubNodes, which use the kept threadDump field, so
 * that field must stay set for the tree's lifetime.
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

public final class ThreadDumpTreeImpl extends ValueTreeBaseImpl<ThreadDumpTreeItem, ThreadDumpValue, ThreadDumpValueTreeNode> 
                                      implements ThreadDumpTree {
    /**
     * The dump this tree was built from; both on-demand node creators read from it.
     */
    private ThreadDump threadDump;

    /**
     * The node serializer wraps the key and value serializers, and the value serializer is also
     * passed to the base.
     */
    protected ThreadDumpTreeImpl(ResourceName name, Serializer<ThreadDumpTreeItem> keySerializer,
                                 Serializer<ThreadDumpValue> valueSerializer) {
        super(name, new ThreadDumpTreeNodeSerializer(keySerializer, valueSerializer), valueSerializer);
    }

    protected ThreadDumpTreeImpl(ResourceName name) {
        this(name, 
             new ThreadDumpItemSerializer(new ThreadDumpValuesSerializer()), 
             new ThreadDumpValuesSerializer());
    }

    /**
     * The id of the CreateThreadDumpTree element indexes the snapshot's dump array, so it must lie
     * within that array's bounds.
     */
    public ThreadDumpTreeImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException {
        this(name);
        Elements.CreateThreadDumpTree createThreadDumpTree = (Elements.CreateThreadDumpTree) name.getLastElement();
        int dumpIndex = createThreadDumpTree.getId();
        ThreadDumpSnapshot snapshot = 
            (ThreadDumpSnapshot) SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(name);
        ThreadDump[] dumps = snapshot.getThreadDumps(reporter);
        this.threadDump = dumps[dumpIndex];
        new ThreadDumpTreeCreator(name).fillIn(this, threadDump);
    }
    
    /**
     * Same lookup as the reader constructor, but the tree is filled only when the selected dump is
     * non-null, and is returned empty otherwise.
     */
    public static ThreadDumpTreeImpl create(ResourceName name, ProgressReporter reporter) throws IOException {
        Elements.CreateThreadDumpTree createThreadDumpTree = (Elements.CreateThreadDumpTree) name.getLastElement();
        int dumpIndex = createThreadDumpTree.getId();
        ThreadDumpSnapshot snapshot = 
            (ThreadDumpSnapshot) SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(name);
        ThreadDump[] dumps = snapshot.getThreadDumps(reporter);
        ThreadDumpTreeImpl tree = new ThreadDumpTreeImpl(name);
        tree.threadDump = dumps[dumpIndex];
        if (tree.threadDump != null) {
            new ThreadDumpTreeCreator(tree.getResourceName()).fillIn(tree, tree.threadDump);
        }
        return tree;
    }

    /**
     * Preconditions: the node reports children that have not yet been created; they are built from
     * the same threadDump as the roots.
     */
    public void createChildren(ThreadDumpValueTreeNode node, ProgressReporter reporter) throws IOException {
        assert node.hasChildren();
        assert !node.hasCreatedChildren();
        new ThreadDumpTreeCreator(getResourceName()).
            setChildren((ThreadDumpValueTreeNodeImpl) node, threadDump);
    }
    /**
     * Preconditions: the node reports sub-nodes that have not yet been created; the creator builds
     * them from this tree's threadDump.
     */
    public void createSubNodes(ThreadDumpValueTreeNode node, ProgressReporter reporter) throws IOException {
        assert node.hasSubNodes();
        assert !node.hasCreatedSubNodes();
        new ThreadDumpTreeCreator(getResourceName()).setSubNodes((ThreadDumpValueTreeNodeImpl) node, threadDump);
    }
    
    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException
    {
        super.write(writer, reporter, I18n.___2("Writing the thread dump tree ... (<%> %)"));
    }

    /**
     * Makes the base init callable so the creator can install the root nodes and the overall
     * total.
     */
    public void initTree(ThreadDumpValueTreeNode[] roots, ThreadDumpValue total) {
        super.init(roots, total);
    }
}
