/*
 * Builds the run tree of a single thread across a snapshot's thread dumps. The thread is taken
 * from the id of the CreateThreadRunTree element at the end of the resource name. A
 * ThreadRunIterator walks that thread through the dumps, and ThreadDumpTreeCreator fills the tree
 * from it. Children and sub nodes are not built up front: they are created on demand from the
 * ThreadDump held by each node key's value.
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

public final class ThreadRunTreeImpl extends ValueTreeBaseImpl<ThreadDumpTreeItem, ThreadDumpValue, ThreadDumpValueTreeNode> implements ThreadDumpTree {
		
	/**
	 * Stays -1 when the tree is built through the serializer-taking constructor alone; the
	 * name-based constructors set it from the resource name.
	 */
	int threadIndex = -1;
    
	protected ThreadRunTreeImpl(ResourceName name, Serializer<ThreadDumpTreeItem> keySerializer, Serializer<ThreadDumpValue> valueSerializer) {

		
		// The node serializer wraps the same key and value serializers, so that nodes and totals
		// share one value encoding.
		super(name, new ThreadDumpTreeNodeSerializer(keySerializer, valueSerializer), valueSerializer);
		
		
	}

	protected ThreadRunTreeImpl(ResourceName name) {
		
		this(name, new ThreadDumpItemSerializer(new ThreadDumpValuesSerializer()), new ThreadDumpValuesSerializer());
		// The resource name must end in a CreateThreadRunTree element, or this cast throws
		// ClassCastException.
		Elements.CreateThreadRunTree createTree = (Elements.CreateThreadRunTree) getResourceName().getLastElement();
		threadIndex = createTree.getId();
		
		
	}

	/**
	 * The reader is not used; the tree is rebuilt from the thread dumps.
	 */
	public ThreadRunTreeImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException {
		
		this(name);		
		Elements.CreateThreadRunTree createTree = (Elements.CreateThreadRunTree) name.getLastElement();
        threadIndex = createTree.getId();
		ThreadRunIterator it = new ThreadRunIterator(name, reporter, threadIndex, I18n.___2(
		"Creating the thread run ... (<%> %)"));
		// Fills this tree from the iterator, so the object is complete once the constructor
		// returns.
		new ThreadDumpTreeCreator(name).fillIn(this, it);

	}

	/**
	 * Gives the same result as the reader constructor, but without a reader.
	 */
	public static ThreadRunTreeImpl create(ResourceName name, ProgressReporter reporter) throws IOException {
    	
    	Elements.CreateThreadRunTree createTree = (Elements.CreateThreadRunTree) name.getLastElement();
    	int threadIndex = createTree.getId();
    	
		ThreadRunIterator it = new ThreadRunIterator(name, reporter, threadIndex, I18n.___2(
		"Creating the thread run ... (<%> %)"));
		ThreadRunTreeImpl tree = new ThreadRunTreeImpl(name);
		new ThreadDumpTreeCreator(tree.getResourceName()).fillIn(tree, it);
	    
	    return tree;
		
	}
	

	/**
	 * Assumes the node has children that are not built yet, and that it is a
	 * ThreadDumpValueTreeNodeImpl, as the cast requires.
	 */
	public void createChildren(ThreadDumpValueTreeNode node, ProgressReporter reporter) throws IOException {
		// The reporter is not used here.
		assert node.hasChildren();
		assert !node.hasCreatedChildren();
		// The dump to expand comes from the node's own key, so each node carries what it needs for
		// lazy expansion.
		ThreadDump threadDump = node.getKey().getValue().getThreadDump();
		new ThreadDumpTreeCreator(getResourceName()).setChildren((ThreadDumpValueTreeNodeImpl) node, threadDump);
		
	}

	public void createSubNodes(ThreadDumpValueTreeNode node, ProgressReporter reporter)  throws IOException {
		// The reporter is not used here.
		assert node.hasSubNodes();
		assert !node.hasCreatedSubNodes();
		ThreadDump threadDump = node.getKey().getValue().getThreadDump();
		new ThreadDumpTreeCreator(getResourceName()).setSubNodes((ThreadDumpValueTreeNodeImpl) node, threadDump);
		
	}
	

	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
		super.write(writer, reporter, I18n.___2("Writing the thread run tree ... (<%> %)"));

	}

	/**
	 * Exposes the base class init so that ThreadDumpTreeCreator can set the roots and the total.
	 */
	public void initTree(ThreadDumpValueTreeNode[] roots, ThreadDumpValue total) {
		super.init(roots, total);
	}

}
