package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationBlockingEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeNodeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledMethodTreeCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.MethodLocationSerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.sync.BlockingCalledMethodTree;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

import java.io.IOException;

/**
 * Implementation of a tree for blocked method durations.
 * The root nodes are the locations where the threads blocked, the
 * children of the root nodes are the call hierarchy for these locations
 * showing how the method locations are called.
 */
public class BlockingCalledMethodTreeImpl
extends
	SelfAndTotalValueTreeImpl<MethodLocation,TimeAndCount>
implements
	BlockingCalledMethodTree {

	/**
	 * Protected creator for sub classing.
	 * @param resourceName - a resourceName for the tree
	 */
	protected BlockingCalledMethodTreeImpl(
			ResourceName resourceName) {
		// The tree is keyed by method locations and holds time-and-count values. These two
		// serializers fix the stored format, and both read and write rely on them.
		super(
				resourceName,
				new MethodLocationSerializer(),
				new TimeAndCountSerializer()
		);
	}

	/**
	 * Reading constructor.
	 *
	 * @param raReader
	 *            Reader from which the instance data is read.
	 * @param resourceName
	 *            Name of the resource to which the instance data is written.
	 * @param progressReporter
	 *            Used to report the progress
	 */
	public
	BlockingCalledMethodTreeImpl(
		final ResourceReader raReader,
		final ResourceName resourceName,
		final ProgressReporter progressReporter)
	throws IOException {
		// Delegating first installs the serializers before read needs them.
		this(resourceName);

		// The tree's read takes the progress reporter before the message, the reverse of the
		// statistic classes.
		read(raReader, progressReporter, I18n.___2("Reading the blocking method tree ... (<%> %)"));
	}

	/**
	 * Create the instance of this tree.
	 * @param resourceName - a resourceName for the tree
	 * @param progressReporter - used to report the progress
	 *
	 * @return the instance of this tree
	 * @throws IOException - if reading the data fails
	 */
	public static BlockingCalledMethodTreeImpl create(
		final ResourceName resourceName,
		final ProgressReporter progressReporter)
	throws IOException {

		// The creator takes an array of iterators. This one holds a single iterator over the
		// blocking events of the same resource name.
		SynchronizationBlockingEventIteratorImpl[]
		tools = new SynchronizationBlockingEventIteratorImpl[]{
			new SynchronizationBlockingEventIteratorImpl(
				resourceName,
				progressReporter,
				I18n.___2("Creating the blocking method tree ... (<%> %)"))
		};
		BlockingCalledMethodTreeImpl result =
			new BlockingCalledMethodTreeImpl(resourceName);

		// Fills the empty tree from the events. Keep the pruner type here the same as in
		// createChildren and createSubNodes, so that nodes expanded later are built the same way
		// as those built now.
		new CalledMethodTreeCreator<TimeAndCount>()
			.fillIn(result, new BlockedCalledMethodTreeImpl.TreePruner(), tools);

		return result;
	}

	/**
	 * This creates the children for a certain node.
	 *
	 * @param node The node whose children are to be created
	 * @param progressReporter The progress reporter allows canceling
	 * 							and reporting the progress.
	 */
	public void createChildren(
		final SelfAndTotalValueTreeNode<MethodLocation,TimeAndCount> node,
		final ProgressReporter progressReporter) throws IOException {
		// Callers may only expand a node that has children not yet created. With assertions
		// disabled, nothing checks this.
		assert node.hasChildren();
		assert !node.hasCreatedChildren();
		// A new iterator is built on every call instead of being kept in a field.
		SynchronizationBlockingEventIteratorImpl[]
		tools = new SynchronizationBlockingEventIteratorImpl[]{
			new SynchronizationBlockingEventIteratorImpl(
				this.getResourceName(),
				progressReporter,
				I18n.___2("Creating the children ... (<%> %)"))};
		// The cast requires the node to be a SelfAndTotalValueTreeNodeImpl; any other
		// implementation throws ClassCastException.
		new CalledMethodTreeCreator<TimeAndCount>()
			.setChildren(
				new BlockedCalledMethodTreeImpl.TreePruner(),
				(SelfAndTotalValueTreeNodeImpl<MethodLocation,TimeAndCount>) node,
				tools);
	}

	/**
	 * This creates the calledSubNodes for a certain node.
	 *
	 * @param node The node whose calledSubNodes are to be created
	 * @param progressReporter The progress reporter allows cancelling
	 * 							and reporting the progress.
	 */
	public void createSubNodes(
		final SelfAndTotalValueTreeNode<MethodLocation,TimeAndCount> node,
		final ProgressReporter progressReporter) throws IOException {
		// This is the same precondition as for children, applied to sub nodes.
		assert node.hasSubNodes();
		assert !node.hasCreatedSubNodes();
		SynchronizationBlockingEventIteratorImpl[]
		tools = new SynchronizationBlockingEventIteratorImpl[]{
			new SynchronizationBlockingEventIteratorImpl(
				this.getResourceName(),
				progressReporter,
				I18n.___2("Creating the children ... (<%> %)"))};
		new CalledMethodTreeCreator<TimeAndCount>()
			.setSubNodes(
				new BlockedCalledMethodTreeImpl.TreePruner(),
				(SelfAndTotalValueTreeNodeImpl<MethodLocation,TimeAndCount>) node,
				tools);
	}

	/**
	 * Only the message is added here; the serializers set in the constructor decide what is
	 * written.
	 */
	public void write(
		final ResourceWriter writer,
		final ProgressReporter progressReporter) throws IOException {
		super.write(
			writer,
			progressReporter,
			I18n.___2("Writing the blocking method tree ... (<%> %)"));
	}

}
