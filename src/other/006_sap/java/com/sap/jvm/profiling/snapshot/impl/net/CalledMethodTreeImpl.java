/*
 * Holds a tree of method locations with network-operation self and total values, built lazily.
 * create fills the first levels through CalledMethodTreeCreator using TreePruner. createChildren
 * and createSubNodes later expand one node on demand, each opening a fresh NetworkValueIterator
 * over the tree's resource name and applying a new TreePruner. TreePruner decides whether a node's
 * value is too small, relative to the total and to its parent, to be kept.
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
import com.sap.jvm.profiling.snapshot.impl.util.collector.Pruner;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledMethodTreeCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.MethodLocationSerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.NetworkOperationsSerializer;
import com.sap.jvm.profiling.snapshot.net.CalledMethodTree;
import com.sap.jvm.profiling.snapshot.net.NetworkOperations;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

import java.io.IOException;

public final class CalledMethodTreeImpl
extends SelfAndTotalValueTreeImpl<MethodLocation, NetworkOperations>
implements CalledMethodTree
{
	protected CalledMethodTreeImpl(ResourceName name)
	{
		super(
				name,
				new MethodLocationSerializer(),
				new NetworkOperationsSerializer());
	}

	public CalledMethodTreeImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter)
		throws IOException
	{
		this(name);
		read(reader, reporter, I18n.___2("Reading the method tree ... (<%> %)"));
	}

	public static CalledMethodTreeImpl create(ResourceName name, ProgressReporter reporter)
		throws IOException
	{
		NetworkValueIterator[] its =
			NetworkValueIterator.getIterators(
					name, reporter,
					I18n.___2("Creating the method tree ... (<%> %)"), false);

		CalledMethodTreeImpl tree = new CalledMethodTreeImpl(name);
		// The pruner is passed as the second argument, the same position where
		// CalledMethodStatisticByPackageTreeImpl passes null.
		new CalledMethodTreeCreator<>().fillIn(tree, new TreePruner(), its);

		return tree;
	}

	@Override
	public void createChildren(
			SelfAndTotalValueTreeNode<MethodLocation, NetworkOperations> node, ProgressReporter reporter)
		throws IOException
	{
		// These preconditions are checked only when assertions are enabled; callers should expand
		// a node only once, and only if it has children.
		assert node.hasChildren();
		assert !node.hasCreatedChildren();

		// Uses a single new iterator rather than getIterators, so each expansion reads the
		// resource again from its own iterator.
		NetworkValueIterator[] its =
			{ new NetworkValueIterator(getResourceName(), reporter,
					I18n.___2("Creating the children ... (<%> %)")) };

		// The cast assumes the node came from this tree implementation; any other
		// SelfAndTotalValueTreeNode would throw ClassCastException.
		new CalledMethodTreeCreator<>().setChildren(
				new TreePruner(), (SelfAndTotalValueTreeNodeImpl)node, its);
	}

	@Override
	public void createSubNodes(
			SelfAndTotalValueTreeNode<MethodLocation, NetworkOperations> node, ProgressReporter reporter)
		throws IOException
	{
		// Same precondition pattern as createChildren, but for sub nodes; it is enforced only with
		// assertions on.
		assert node.hasSubNodes();
		assert !node.hasCreatedSubNodes();

		NetworkValueIterator[] its =
			{ new NetworkValueIterator(getResourceName(), reporter,
					I18n.___2("Creating the children ... (<%> %)")) };

		// Same cast requirement as in createChildren.
		new CalledMethodTreeCreator<>().setSubNodes(
				new TreePruner(), (SelfAndTotalValueTreeNodeImpl)node, its);
	}

	@Override
	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException
	{
		super.write(writer, reporter, I18n.___2("Writing the method tree ... (<%> %)"));
	}

	/**
	 * Stateless, so a new instance per creation step behaves the same as a shared one.
	 */
	public static class TreePruner implements Pruner<NetworkOperations>
	{
		@Override
		public boolean shouldPrune(
				NetworkOperations value, NetworkOperations parentValue, NetworkOperations totalValue)
		{
			double fraction = 0.0001;

			// First rule: prune when both read and written bytes are at most 0.01% of the total.
			// For example, with a total read of 1,000,000 the limit is 100, and a node with 100
			// read bytes and 0 written bytes is pruned if the total written is 0 or more.
			if (fraction * totalValue.getReadBytes() >= value.getReadBytes()
					&& fraction * totalValue.getWrittenBytes() >= value.getWrittenBytes())
			{
				return true;
			}

			// Second rule: shifting left by 7 multiplies by 128. With a parent read of 1280, a
			// child reading 10 gives 1280 and is pruned if the write side also qualifies, while a
			// child reading 11 gives 1408 and is kept. Because both sides must qualify, a node
			// that is large in either reads or writes survives.
			int scale = 7;

			long relativeReadBytes = value.getReadBytes() << scale;
			long relativeWrittenBytes = value.getWrittenBytes() << scale;

			// prune nodes whose values are at most a 2^scale-th of the parent's values
			return parentValue.getReadBytes() >= relativeReadBytes
					&& parentValue.getWrittenBytes() >= relativeWrittenBytes;
		}
	}

}
