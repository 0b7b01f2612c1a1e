package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeNodeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.Pruner;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledMethodTreeCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.MethodLocationSerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.sync.BlockedCalledMethodTree;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

import java.io.IOException;

/**
 * The implementation of the {@link BlockedCalledMethodTree} interface.
 */
public class BlockedCalledMethodTreeImpl extends
		SelfAndTotalValueTreeImpl<MethodLocation, TimeAndCount> implements
		BlockedCalledMethodTree {

	/**
	 * An empty {@link BlockedCalledMethodTreeImpl} to be filled in later.
	 * 
	 * @param name The name of the resource.
	 */
	protected BlockedCalledMethodTreeImpl(ResourceName name) {
		// The serializers fix how method locations and time-and-count values are encoded, and both
		// read and write rely on them. Changing them makes previously written resources
		// unreadable.
		super(name, new MethodLocationSerializer(),
				new TimeAndCountSerializer());
	}

	/**
	 * Create an instance of {@link BlockedCalledMethodTreeImpl} by reading
	 * its data from a resource.
	 * 
	 * @param reader Used for reading the data.
	 * @param name The name of the resource.
	 * @param progressReporter Used for reporting the progress.
	 * @throws IOException
	 */
	public BlockedCalledMethodTreeImpl(ResourceReader reader,
			ResourceName name, 
			ProgressReporter progressReporter) throws IOException {
		// The other constructor must set up the serializers before read decodes any stored node.
		this (name);
		this.read(reader, progressReporter,
				I18n.___2("Reading the blocked method tree ... (<%> %)"));
	}

	/**
	 * Create an instance of {@link BlockedCalledMethodTreeImpl}.
	 * 
	 * @param name The name of the resource.
	 * @param progressReporter Used for reporting the progress.
	 * @return The created instance.
	 * @throws IOException
	 */
	public static BlockedCalledMethodTreeImpl create(
			ResourceName name, 
			ProgressReporter progressReporter) throws IOException {
		// The creator takes an array of iterators. Here it always gets a single iterator over the
		// synchronization events of this resource.
		SynchronizationEventIteratorImpl[] its = { new SynchronizationEventIteratorImpl(
				name, progressReporter,
				I18n.___2("Creating the method tree ... (<%> %)"), false) };
		BlockedCalledMethodTreeImpl tree = new BlockedCalledMethodTreeImpl(name);
		// The tree starts empty, and the creator fills it. Nodes the TreePruner rejects are left
		// out.
		new CalledMethodTreeCreator<TimeAndCount>().fillIn(tree,
				new TreePruner(), its);
		return tree;
	}
	
	/**
	 * Expands one node lazily by iterating the events of the resource again. The node must report
	 * children that are not created yet. It must also be a SelfAndTotalValueTreeNodeImpl,
	 * otherwise the cast throws ClassCastException.
	 */
	public void createChildren(
			SelfAndTotalValueTreeNode<MethodLocation, TimeAndCount> node, 
			ProgressReporter progressReporter) throws IOException {
		assert node.hasChildren();
		assert ! node.hasCreatedChildren();
		SynchronizationEventIteratorImpl[] its = { new SynchronizationEventIteratorImpl(this.getResourceName(), progressReporter,
				I18n.___2("Creating the children ... (<%> %)"), false) };
		CalledMethodTreeCreator<TimeAndCount> creator = new CalledMethodTreeCreator<TimeAndCount>();
		creator.setChildren(
				new TreePruner(), 
				(SelfAndTotalValueTreeNodeImpl<MethodLocation, TimeAndCount>)node, 
				its);
	}
	
	/**
	 * Same as createChildren, but for sub nodes. A new TreePruner applies the same thresholds as
	 * the initial tree, so expanded levels stay consistent.
	 */
	public void createSubNodes(
			SelfAndTotalValueTreeNode<MethodLocation, TimeAndCount> node, 
			ProgressReporter progressReporter) throws IOException {
		assert node.hasSubNodes();
		assert ! node.hasCreatedSubNodes();
		SynchronizationEventIteratorImpl[] its = { new SynchronizationEventIteratorImpl(this.getResourceName(), progressReporter,
				I18n.___2("Creating the children ... (<%> %)"), false) };
		CalledMethodTreeCreator<TimeAndCount> creator = new CalledMethodTreeCreator<TimeAndCount>();
		creator.setSubNodes(
				new TreePruner(), 
				(SelfAndTotalValueTreeNodeImpl<MethodLocation, TimeAndCount>)node, 
				its);
	}
	
	/**
	 * Write the tree into the resource.
	 * 
	 * @param writer Used for writing the data.
	 * @param progressReporter Used for reporting the progress.
	 * @throws IOException
	 */
	public void write(ResourceWriter writer, ProgressReporter progressReporter)
			throws IOException {
		super.write(writer, progressReporter,
				I18n.___2("Writing the method tree ... (<%> %)"));
	}

	/**
	 * Any one of the four checks is enough to prune a node. Ties are pruned too, because every
	 * comparison uses >=.
	 */
	static public class TreePruner implements Pruner<TimeAndCount> {

		public boolean shouldPrune(TimeAndCount value,
				TimeAndCount parentValue,
				TimeAndCount totalValue) {
			// A node at or below 1/10000 of the total duration or count is pruned. With a total
			// duration of 5,000,000 the limit is 500, so a node with duration 500 is dropped. A
			// node with zero duration or count is always dropped.
			final double fractionOfTotal = 0.0001;
			double minimumDuration = fractionOfTotal * totalValue.getDuration();
			if (minimumDuration >= value.getDuration()) {
				return true;
			}
			double minimumCount = fractionOfTotal * totalValue.getCount();
			if (minimumCount >= value.getCount()) {
				return true;
			}
			// prune nodes below 1/128 of their parent
			int factor = 7;
			// Shifting by 7 multiplies by 128. A child count of 10 becomes 1280, so any parent
			// count of 1280 or more prunes the child.
			long valueCount = (value.getCount() << factor);
			if (parentValue.getCount() >= valueCount) {
				return true;
			}
			long valueDuration = (value.getDuration() << factor); 
			if (parentValue.getDuration() >= valueDuration) {
				return true;
			}
			return false;
		}

	}

}
