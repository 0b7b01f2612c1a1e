/*
 * Holds the thread dump as a lazily expanded value tree. Both the reading constructor and create
 * obtain the dump by stepping a value iterator once, store it in threadDump, and let the tree
 * creator install the root nodes. createChildren and createSubNodes hand unexpanded nodes to a
 * fresh creator together with the stored dump, so threadDump has to be set before any expansion.
 * Persisting goes through the base write with a thread-dump-specific progress message.
 */
package com.sap.jvm.profiling.snapshot.impl.thread;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueTreeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.ThreadDumpItemSerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.ThreadDumpValuesSerializer;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpTree;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpTreeItem;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpValue;
import com.sap.jvm.profiling.snapshot.util.ValueTreeNode;
import com.sap.jvm.profiling.thread.ThreadDump;

import java.io.IOException;

public final class ThreadDumpTreeImpl extends ValueTreeImpl<ThreadDumpTreeItem<ThreadDumpValue>, ThreadDumpValue>
                                        implements ThreadDumpTree<ThreadDumpValue> {
    
    /**
     * Kept for the lifetime of the tree because child creation looks up blocked and blocking
     * threads in it.
     */
    private ThreadDump threadDump;
    
    protected ThreadDumpTreeImpl(ResourceName name) {
        super(name,
            new ThreadDumpItemSerializer<ThreadDumpValue>(new ThreadDumpValuesSerializer()),
            new ThreadDumpValuesSerializer());
    }

    /**
     * Rebuilds the roots from the resource's events through the iterator, the same way create
     * does.
     */
    public ThreadDumpTreeImpl(final ResourceReader reader, final ResourceName resourceName, final ProgressReporter progressReporter) throws IOException {
        this(resourceName);
        ThreadDumpValueIterator it = new ThreadDumpValueIterator(resourceName, progressReporter, I18n.___2("Creating the values ... (<%> %)"));
        it.next();
        assert(it.getThreadDump() != null);
        threadDump = it.getThreadDump();
        new ThreadDumpTreeCreator(resourceName).fillIn(this, threadDump);
    }
    
    public ThreadDump getThreadDump()
    {
        return threadDump;
    }
    
    public static ThreadDumpTreeImpl create(final ResourceName resourceName,
            			final ProgressReporter progressReporter) throws IOException {
        ThreadDumpValueIterator it = new ThreadDumpValueIterator(resourceName, progressReporter,
                                                    I18n.___2("Creating the values ... (<%> %)"));
        it.next();
        assert(it.getThreadDump() != null);
        ThreadDumpTreeImpl tree = new ThreadDumpTreeImpl(resourceName);
        // Assigned directly because the protected constructor leaves the dump unset, and it must
        // be set before the tree is expanded.
        tree.threadDump = it.getThreadDump();
        new ThreadDumpTreeCreator(tree.getResourceName()).fillIn(tree, it.getThreadDump());
        return tree;
    }
        
    /**
     * Preconditions: the node is expandable and not yet expanded. The cast requires nodes built by
     * ThreadDumpTreeCreator, which is true for every node that class produces.
     */
    public void createChildren(final ValueTreeNode<ThreadDumpTreeItem<ThreadDumpValue>, ThreadDumpValue> node, final ProgressReporter progressReporter) throws IOException {
        assert(node.hasChildren());
        assert(!node.hasCreatedChildren());
        
        new ThreadDumpTreeCreator(getResourceName()).setChildren((ThreadDumpValueTreeNodeImpl)node, threadDump); 
    }

    public void createSubNodes(final ValueTreeNode<ThreadDumpTreeItem<ThreadDumpValue>, ThreadDumpValue> node, final ProgressReporter progressReporter) throws IOException {
        assert(node.hasSubNodes());
        assert(!node.hasCreatedSubNodes());
        // Delegates to setSubNodes, which leaves the node as it is.
        new ThreadDumpTreeCreator(getResourceName()).setSubNodes((ThreadDumpValueTreeNodeImpl)node, threadDump); 
    }

    public void write(final ResourceWriter writer, final ProgressReporter progressReporter) throws IOException {
        super.write(writer, progressReporter, I18n.___2("Writing the thread dump tree ... (<%> %)"));
    }
}
