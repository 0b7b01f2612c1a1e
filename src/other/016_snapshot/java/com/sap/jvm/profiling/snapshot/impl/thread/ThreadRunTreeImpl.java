/*
 * Builds a tree of stack frames for one thread's run across the dumps of a snapshot. The thread
 * index comes from the CreateThreadRunTree element at the end of the resource name;
 * ThreadRunIterator supplies that thread's items and dumps, and ThreadDumpTreeCreator fills in the
 * tree from it. Children and sub-nodes are created only when requested, using the dump carried by
 * the node key's value. The reading constructor and the create factory both rebuild the tree from
 * the snapshot instead of reading nodes from the reader.
 */
package com.sap.jvm.profiling.snapshot.impl.thread;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueTreeBaseImpl;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.Serializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.ThreadDumpItemSerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.ThreadDumpValuesSerializer;
import com.sap.jvm.profiling.snapshot.thread.Elements;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpTree;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpTreeItem;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpValue;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpValueTreeNode;
import com.sap.jvm.profiling.thread.ThreadDump;

import java.io.IOException;

/**
 * Implementation of a thread run tree of stack frames.
 * 
 */
public final class ThreadRunTreeImpl extends
        ValueTreeBaseImpl<ThreadDumpTreeItem, ThreadDumpValue, ThreadDumpValueTreeNode> implements
        ThreadDumpTree
{
    /**
     * Stays -1 until a constructor reads the id from the resource name.
     */
    int threadIndex = -1;

    /**
     * Constructor to create an empty thread run tree
     * 
     * @param resourceName
     * @param keySerializer the serializer to use
     */
    protected ThreadRunTreeImpl(ResourceName resourceName, Serializer<ThreadDumpTreeItem> keySerializer,
            Serializer<ThreadDumpValue> valueSerializer)
    {
        // Nodes are written through a ThreadDumpTreeNodeSerializer that wraps both the key and the
        // value serializer.
        super(resourceName, new ThreadDumpTreeNodeSerializer(keySerializer, valueSerializer), valueSerializer);
    }

    /**
     * Constructor to create an empty thread run tree
     * 
     * @param resourceName
     */
    protected ThreadRunTreeImpl(ResourceName resourceName)
    {
        this(resourceName, new ThreadDumpItemSerializer(new ThreadDumpValuesSerializer()),
                new ThreadDumpValuesSerializer());
        // The resource name must end in a CreateThreadRunTree element, otherwise this cast throws
        // ClassCastException.
        Elements.CreateThreadRunTree createElement = (Elements.CreateThreadRunTree) this.getResourceName().getLastElement();
        this.threadIndex = createElement.getId();
    }

    /**
     * Constructor to create the thread run tree for a persistent resource.
     * 
     * @param reader
     * @param resourceName
     * @throws IOException
     */
    public ThreadRunTreeImpl(ResourceReader reader, ResourceName resourceName, ProgressReporter reporter)
            throws IOException
    {        
        this(resourceName);
        
        Elements.CreateThreadRunTree createElement = (Elements.CreateThreadRunTree) resourceName.getLastElement();
        this.threadIndex = createElement.getId();
        
        // The reader is not consumed here; the tree is recomputed from the snapshot through the
        // iterator.
        ThreadRunIterator it = new ThreadRunIterator (resourceName, reporter, this.threadIndex,
                I18n._s("Creating the thread run ... (<%> %)"));

        // Create the initializer, used to create the root nodes 
        ThreadDumpTreeCreator rootNodeInitializer = new ThreadDumpTreeCreator(resourceName);
        
        // Now fill in our tree
        rootNodeInitializer.fillIn(this, it);
    }

    /**
     * Factory method to create the thread run tree.
     * 
     * @param resourceName
     * @throws IOException
     */
    public static ThreadRunTreeImpl create(ResourceName resourceName, ProgressReporter reporter) throws IOException
    {
        Elements.CreateThreadRunTree createElement = (Elements.CreateThreadRunTree) resourceName.getLastElement();
        
        int threadIndex = createElement.getId();

        // If loading the snapshot or compare result fails inside the iterator, it yields no items
        // and the tree is filled from an empty run.
        ThreadRunIterator it = new ThreadRunIterator (resourceName, reporter, threadIndex,
                I18n._s("Creating the thread run ... (<%> %)"));

        ThreadRunTreeImpl createdTree = new ThreadRunTreeImpl(resourceName);
        
        // Create the root initializer with the real created tree
        ThreadDumpTreeCreator rootNodeInitializer = new ThreadDumpTreeCreator(createdTree.getResourceName());
        
        rootNodeInitializer.fillIn(createdTree, it);
        return createdTree;
    }

    @Override
    public void createChildren(ThreadDumpValueTreeNode incompleteNode, ProgressReporter reporter) throws IOException
    {
        // Only nodes that report children but have not yet built them may be expanded here.
        assert incompleteNode.hasChildren();
        assert !incompleteNode.hasCreatedChildren();

        // The key's value must carry its ThreadDump, because the creator builds the children from
        // that dump.
        ThreadDump threadDump = incompleteNode.getKey().getValue().getThreadDump();
        new ThreadDumpTreeCreator(getResourceName()).setChildren((ThreadDumpValueTreeNodeImpl) incompleteNode,
                threadDump);
    }

    @Override
    public void createSubNodes(ThreadDumpValueTreeNode incompleteNode, ProgressReporter reporter) throws IOException
    {
        // Same preconditions as createChildren, applied to sub-nodes.
        assert incompleteNode.hasSubNodes();
        assert !incompleteNode.hasCreatedSubNodes();

        ThreadDump threadDump = incompleteNode.getKey().getValue().getThreadDump();
        new ThreadDumpTreeCreator(getResourceName()).setSubNodes((ThreadDumpValueTreeNodeImpl) incompleteNode,
                threadDump);
    }

    @Override
    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException
    {
        // Delegates to the base writer with a progress message specific to thread run trees.
        super.write(writer, reporter, I18n._s("Writing the thread run tree ... (<%> %)"));
    }
    
    @Override
    public void initTree(ThreadDumpValueTreeNode[] roots, ThreadDumpValue total)
    {
        // Forwards the given roots and total unchanged to the base class init.
        super.init(roots, total);
    }
}
