/*
 * Builds, loads, lazily expands and saves a tree of MethodLocation nodes carrying I/O-operation
 * values. create fills the tree from raw I/O values through CalledMethodTreeCreator with a
 * TreePruner, which drops nodes whose read and written bytes are small relative to the whole or to
 * their parent. createChildren and createSubNodes later fill in one node's children or sub-nodes
 * on demand. Each of them opens a new iterator over the same resource and applies a fresh
 * TreePruner, so expanded nodes follow the same pruning rule as the initial build.
 */
package com.sap.jvm.profiling.snapshot.impl.io;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeNodeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.Pruner;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledMethodTreeCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.IOOperationsSerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.MethodLocationSerializer;
import com.sap.jvm.profiling.snapshot.io.CalledMethodTree;
import com.sap.jvm.profiling.snapshot.io.IOOperations;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

import java.io.IOException;

public final class CalledMethodTreeImpl extends SelfAndTotalValueTreeImpl<MethodLocation, IOOperations> implements CalledMethodTree {

	protected CalledMethodTreeImpl(ResourceName resourceName) {
		super(resourceName, new MethodLocationSerializer(), new IOOperationsSerializer());
	}
	
	public CalledMethodTreeImpl(ResourceReader resourceReader, ResourceName resourceName, ProgressReporter reporter) throws IOException {
		// this(resourceName) must run before super.read so the method-location and I/O-operation
		// serializers are in place for decoding.
		this(resourceName);
		super.read(resourceReader, reporter, I18n.___2("Reading the method tree ... (<%> %)"));
	}

	public static CalledMethodTreeImpl create(ResourceName resourceName, ProgressReporter reporter) throws IOException {
		IOValueIterator[] iterators = IOValueIterator.getIterators(resourceName, reporter, I18n.___2("Creating the method tree ... (<%> %)"), false);
		CalledMethodTreeImpl tree = new CalledMethodTreeImpl(resourceName);
		CalledMethodTreeCreator<MethodLocation, IOOperations> creator;
		creator= new CalledMethodTreeCreator<MethodLocation, IOOperations>();
		// Unlike the filter and package trees, a TreePruner is supplied here, so small nodes are
		// left out during the build.
		creator.fillIn(tree, new TreePruner(), iterators);
		return tree;
	}

	/**
	 * Stateless pruning rule; a node is pruned if either the total test or the parent test below
	 * holds.
	 */
	public static class TreePruner implements Pruner<IOOperations> {

		@Override
		public boolean shouldPrune(IOOperations treeNodeValue, IOOperations parentNodeValue, IOOperations totalValue) {
			// Example: with 1,000,000 total read bytes the read threshold is 100, so a node with
			// 80 read bytes passes the read half. When the total written bytes are 0, the written
			// half holds only for a node with 0 written bytes.
			final double pi = 0.0001;
			if (pi * (totalValue.getReadBytes()) >= treeNodeValue.getReadBytes() && pi * (totalValue.getWrittenBytes()) >= treeNodeValue.getWrittenBytes()) {
				// Prune if both read and written bytes of this node are at most this fraction of the overall total.
				return true;
			}
			// otherwise prune if both values are at most 1/128 (=2^-7) of its parent's values
			int k = 7;
			// Shifting left by 7 multiplies by 128; for example 3 read bytes become 384, so a
			// parent with 400 read bytes satisfies the read half of the parent test.
			long l = treeNodeValue.getReadBytes() << k;
			long h = treeNodeValue.getWrittenBytes() << k;
			// Both halves must hold: a parent with 400 read and 100 written bytes does not prune a
			// child with 3 read and 1 written byte, since 100 is less than 128.
			if (parentNodeValue.getReadBytes() >= l && parentNodeValue.getWrittenBytes() >= h) {
				return true;
			}
			// Kept when the node is above the total threshold in read or written bytes and above
			// 1/128 of its parent in read or written bytes.
			return false;
		}
	}

	public void createChildren(SelfAndTotalValueTreeNode<MethodLocation, IOOperations> node, ProgressReporter reporter) throws IOException {
		// Preconditions, checked only with assertions enabled: the node reports children that have
		// not been created yet.
		assert node.hasChildren();
		assert !node.hasCreatedChildren();
		// A single fresh iterator over this tree's own resource supplies the values for the
		// children.
		IOValueIterator[] resourceIters = new IOValueIterator[]{new IOValueIterator(super.getResourceName(), reporter, I18n.___2("Creating the children ... (<%> %)"))};
		CalledMethodTreeCreator<MethodLocation, IOOperations> creator = new CalledMethodTreeCreator<MethodLocation, IOOperations>();
		// The node must be a SelfAndTotalValueTreeNodeImpl, or the cast throws ClassCastException;
		// a fresh TreePruner keeps expansion consistent with create.
		creator.setChildren(new TreePruner(), (SelfAndTotalValueTreeNodeImpl) node, resourceIters);
	}

	public void createSubNodes(SelfAndTotalValueTreeNode<MethodLocation, IOOperations> node, ProgressReporter reporter) throws IOException {
		// Preconditions, checked only with assertions enabled: the node reports sub-nodes that
		// have not been created yet.
		assert node.hasSubNodes();
		assert !node.hasCreatedSubNodes();
		IOValueIterator[] resourceIters = new IOValueIterator[]{new IOValueIterator(super.getResourceName(), reporter, I18n.___2("Creating the children ... (<%> %)"))};
		CalledMethodTreeCreator<MethodLocation, IOOperations> creator = new CalledMethodTreeCreator<MethodLocation, IOOperations>();
		// Same path as createChildren, except that the creator fills the node's sub-nodes instead
		// of its children.
		creator.setSubNodes(new TreePruner(), (SelfAndTotalValueTreeNodeImpl) node, resourceIters);
	}
	
	@Override
	public void write(ResourceWriter resourceWriter, ProgressReporter reporter) throws IOException {
		// Delegates to the base tree write with the method-tree progress label.
		super.write(resourceWriter, reporter, I18n.___2("Writing the method tree ... (<%> %)"));
	}
}
