/*
 * Holds network operations in a tree of calling method locations, with self and total values per
 * node, and can expand nodes after the tree is built. create fills the tree from the value
 * iterators through a calling-method tree creator, using the TreePruner from CalledMethodTreeImpl.
 * createChildren and createSubNodes later fill in one node by running the same creator and pruner
 * over a single fresh iterator on this tree's resource. read and write restore and store the tree
 * with method-location and network-operations serializers.
 */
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

public final class CallingMethodTreeImpl extends SelfAndTotalValueTreeImpl<MethodLocation, NetworkOperations> implements CallingMethodTree {
	
	protected CallingMethodTreeImpl(ResourceName name) {
		super(name, new MethodLocationSerializer(), new NetworkOperationsSerializer());
	}
	
	public CallingMethodTreeImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException {
		this(name);
		read(reader, reporter, I18n._s("Reading the method tree ... (<%> %)"));
	}
	
	public static CallingMethodTreeImpl create(ResourceName name, ProgressReporter reporter) throws IOException {
		final NetworkValueIterator[] its = NetworkValueIterator.getIterators(name, reporter, I18n._s("Creating the method tree ... (<%> %)"), false);
		CallingMethodTreeImpl tree = new CallingMethodTreeImpl(name);
		// The same pruner type is used again by createChildren and createSubNodes, so nodes built
		// later follow the same rules as the initial fill.
		new CallingMethodTreeCreator<NetworkOperations>().fillIn(tree, new CalledMethodTreeImpl.TreePruner(), its);
		return tree;
	}

	@Override
	public void createChildren(SelfAndTotalValueTreeNode<MethodLocation, NetworkOperations> node, ProgressReporter reporter)
	                                                                                                                        throws IOException {
		// Precondition: the node must report children that have not yet been created; a second
		// call for the same node fails this check when assertions are enabled.
		assert node.hasChildren();
		assert !node.hasCreatedChildren();
		// Only one iterator over this tree's own resource is used here, unlike the array in
		// create.
		final NetworkValueIterator[] its = new NetworkValueIterator[] { new NetworkValueIterator(getResourceName(), reporter, I18n._s("Creating the children ... (<%> %)")) };
		// The cast assumes the node is the implementation type this tree builds.
		new CallingMethodTreeCreator<NetworkOperations>().setChildren(new CalledMethodTreeImpl.TreePruner(), (SelfAndTotalValueTreeNodeImpl<MethodLocation, NetworkOperations>)node, its);
	}

	@Override
	public void createSubNodes(SelfAndTotalValueTreeNode<MethodLocation, NetworkOperations> node, ProgressReporter reporter)
	                                                                                                                         throws IOException {
		// Precondition: the node must report sub-nodes that have not yet been created.
		assert node.hasSubNodes();
		assert !node.hasCreatedSubNodes();
		// Reuses the same progress message as createChildren.
		final NetworkValueIterator[] its = new NetworkValueIterator[] { new NetworkValueIterator(getResourceName(), reporter, I18n._s("Creating the children ... (<%> %)")) };
		new CallingMethodTreeCreator<NetworkOperations>().setSubNodes(new CalledMethodTreeImpl.TreePruner(), (SelfAndTotalValueTreeNodeImpl<MethodLocation, NetworkOperations>)node, its);
	}
	
	@Override
	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
		super.write(writer, reporter, I18n._s("Writing the method tree ... (<%> %)"));
	}
}
