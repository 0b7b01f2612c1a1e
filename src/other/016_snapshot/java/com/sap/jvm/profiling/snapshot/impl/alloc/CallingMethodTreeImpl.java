/*
 * A calling-method tree whose nodes are MethodLocations carrying self and total BytesAndObjects
 * values. create fills the tree from the allocation value iterators using CallingMethodTreeCreator
 * and the pruner defined in CalledMethodTreeImpl. createChildren and createSubNodes expand
 * individual nodes later, on demand. Each expansion requests a fresh set of iterators, so every
 * expansion rescans the allocation data.
 */
package com.sap.jvm.profiling.snapshot.impl.alloc;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.CallingMethodTree;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeNodeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CallingMethodTreeCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.BytesAndObjectsSerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.MethodLocationSerializer;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

import java.io.IOException;

public class CallingMethodTreeImpl extends
		SelfAndTotalValueTreeImpl<MethodLocation, BytesAndObjects> implements
		CallingMethodTree {

	/**
	 * Creates an empty tree whose keys and values are serialized with the method-location and
	 * bytes-and-objects serializers.
	 */
	protected CallingMethodTreeImpl(ResourceName name) {
		super(name, new MethodLocationSerializer(), new BytesAndObjectsSerializer());
	}

	public CallingMethodTreeImpl(ResourceReader reader, ResourceName name,
			ProgressReporter reporter) throws IOException {
		this(name);
		read(reader, reporter, I18n._s("Reading the method tree ... (<%> %)"));
	}

	public static CallingMethodTreeImpl create(ResourceName name, ProgressReporter reporter) throws IOException {
		AllocationValueIterator[] its = AllocationValueIterator.getIterators(name, reporter, I18n._s("Creating the method tree ... (<%> %)"), false);
		CallingMethodTreeImpl tree = new CallingMethodTreeImpl(name);
		// The pruner type comes from CalledMethodTreeImpl. The lazy expansions below use the same
		// pruner type, so nodes are pruned the same way whenever they are built.
		new CallingMethodTreeCreator<AllocationValueIterator>().fillIn(tree, new CalledMethodTreeImpl.TreePruner(), its);
		return tree;
	}

	@Override
	public void createChildren(
			SelfAndTotalValueTreeNode<MethodLocation, BytesAndObjects> node,
			ProgressReporter reporter) throws IOException {
		// Precondition: the node reports children but has not built them yet. When assertions are
		// enabled, expanding the same node twice fails here.
		assert(node.hasChildren());
		assert(!node.hasCreatedChildren());
		// Fresh iterators are needed because a scan consumes its iterators. The cast requires the
		// node to be a SelfAndTotalValueTreeNodeImpl, as produced by this tree's creator.
		AllocationValueIterator[] its = AllocationValueIterator.getIterators(getResourceName(), reporter, I18n._s("Creating the children ... (<%> %)"), false);
		new CallingMethodTreeCreator<AllocationValueIterator>().setChildren(new CalledMethodTreeImpl.TreePruner(), (SelfAndTotalValueTreeNodeImpl<MethodLocation, BytesAndObjects>) node, its);
	}

	@Override
	public void createSubNodes(
			SelfAndTotalValueTreeNode<MethodLocation, BytesAndObjects> node,
			ProgressReporter reporter) throws IOException {
		// The same preconditions as createChildren, applied to sub nodes: they must exist and must
		// not be built yet.
		assert(node.hasSubNodes());
		assert(!node.hasCreatedSubNodes());
		AllocationValueIterator[] its = AllocationValueIterator.getIterators(getResourceName(), reporter, I18n._s("Creating the children ... (<%> %)"), false);
		new CallingMethodTreeCreator<AllocationValueIterator>().setSubNodes(new CalledMethodTreeImpl.TreePruner(), (SelfAndTotalValueTreeNodeImpl<MethodLocation, BytesAndObjects>) node, its);
	}

	@Override
	public void write(ResourceWriter writer, ProgressReporter reporter)
			throws IOException {
		// The explicit super call reaches the inherited three-argument write, so this override
		// does not recurse into itself.
		super.write(writer, reporter, I18n._s("Writing the method tree ... (<%> %)"));
	}

}
