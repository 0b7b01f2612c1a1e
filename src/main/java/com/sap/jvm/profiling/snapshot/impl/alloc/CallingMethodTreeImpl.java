/*
 * Builds and serializes an allocation call tree keyed by method locations, holding self and total
 * bytes/objects per node. A tree is either read back from a reader or built by create, which scans
 * allocation value iterators for its resource name and fills it through a creator with the pruner
 * nested in CalledMethodTreeImpl. Nodes can be expanded later: createChildren and createSubNodes
 * each open new iterators and fill just the node passed in.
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

/**
 * The call tree of the allocations, keyed by the calling method locations.
 */
public class CallingMethodTreeImpl extends
		  SelfAndTotalValueTreeImpl<MethodLocation, BytesAndObjects> implements CallingMethodTree {

	/**
	 * Installs the location and value serializers that both read and write depend on; the tree
	 * starts empty.
	 */
	protected CallingMethodTreeImpl(ResourceName name) {
		super(name, new MethodLocationSerializer(), new BytesAndObjectsSerializer());
	}

	/**
	 * @param reader the source we read from
	 * @param name the name of the tree
	 * @param reporter for progress reporting
	 * @throws IOException if an IO error occurred
	 */
	public CallingMethodTreeImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter)
			  throws IOException {
		this(name);
		// Runs only after this(name) has installed the serializers, so the stream is decoded with
		// them.
		read(reader, reporter, I18n.___2("Reading the method tree ... (<%> %)"));
	}

	/**
	 * @param name the name of the tree
	 * @param reporter for progress reporting
	 * @return new instance
	 * @throws IOException if an IO error occurred
	 */
	public static CallingMethodTreeImpl create(ResourceName name, ProgressReporter reporter)
			  throws IOException {
		AllocationValueIterator[] its =
			  AllocationValueIterator.getIterators(name, reporter,
						I18n.___2("Creating the method tree ... (<%> %)"), false);
		CallingMethodTreeImpl tree = new CallingMethodTreeImpl(name);
		// The same pruner type is used here and in both lazy expansion methods, so expanded nodes
		// follow the rules of the initial build.
		new CallingMethodTreeCreator<BytesAndObjects>().fillIn(tree, new CalledMethodTreeImpl.TreePruner(), its);
		return tree;
	}

	@Override
	public void createChildren(SelfAndTotalValueTreeNode<MethodLocation, BytesAndObjects> node,
							   ProgressReporter reporter) throws IOException {
		// Preconditions, checked only when assertions are enabled: the node reports children that
		// have not been built yet.
		assert (node.hasChildren());
		assert (!node.hasCreatedChildren());
		// Expansion does not reuse the iterators from create; it fetches new ones by this tree's
		// resource name.
		AllocationValueIterator[] its =
			  AllocationValueIterator.getIterators(getResourceName(), reporter,
						I18n.___2("Creating the children ... (<%> %)"), false);
		// The cast needs a node built by this tree's creator; any other SelfAndTotalValueTreeNode
		// implementation throws ClassCastException.
		new CallingMethodTreeCreator<BytesAndObjects>().setChildren(new CalledMethodTreeImpl.TreePruner(),
					(SelfAndTotalValueTreeNodeImpl)node, its);
	}

	@Override
	public void createSubNodes(SelfAndTotalValueTreeNode<MethodLocation, BytesAndObjects> node,
							   ProgressReporter reporter) throws IOException {
		// Same pattern as createChildren, applied to sub-nodes instead of children.
		assert (node.hasSubNodes());
		assert (!node.hasCreatedSubNodes());
		AllocationValueIterator[] its =
			  AllocationValueIterator.getIterators(getResourceName(), reporter,
						I18n.___2("Creating the children ... (<%> %)"), false);
		new CallingMethodTreeCreator<BytesAndObjects>().setSubNodes(new CalledMethodTreeImpl.TreePruner(),
					(SelfAndTotalValueTreeNodeImpl)node, its);
	}

	@Override
	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
		super.write(writer, reporter, I18n.___2("Writing the method tree ... (<%> %)"));
	}
}
