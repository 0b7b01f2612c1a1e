package com.sap.jvm.profiling.snapshot.impl.performance;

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
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndDistSerializer;
import com.sap.jvm.profiling.snapshot.performance.CallingMethodTree;
import com.sap.jvm.profiling.snapshot.performance.TimeAndDist;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

import java.io.IOException;

/**
 *
 * This class implements the method tree resource from the profiling backend
 * resource snapshot. It allows to access profiling data for all method
 * locations as it is annotated in the snapshot in a reverse way, i.e. for each
 * method location the threads visualize where the execution comes from, i.e
 * from which caller the call was implemented ({@link #createChildren(SelfAndTotalValueTreeNode, ProgressReporter) as children}).
 *
 */
public class CallingMethodTreeImpl extends SelfAndTotalValueTreeImpl<MethodLocation, TimeAndDist>
		implements CallingMethodTree {

	/**
	 * Key and value serializers are fixed here. The reading constructor and create() both pass
	 * through it, so a tree that is read and a tree that is created use the same format.
	 */
	protected CallingMethodTreeImpl(final ResourceName name) {
		super(name, new MethodLocationSerializer(), new TimeAndDistSerializer());
	}
	
	/** method tree resource reading constructor */
	public CallingMethodTreeImpl(final ResourceReader reader, final ResourceName name, final ProgressReporter reporter)
			throws IOException {
		this(name);
		// Unlike the statistic classes, the tree's read takes the reporter before the message.
		read(reader, reporter, I18n.___2("Reading the method tree ... (<%> %)")); //$NON-NLS-1$
	}
	
	/** method tree resource creation factory method */
	public static CallingMethodTreeImpl create(final ResourceName name, final ProgressReporter reporter)
			throws IOException {
		final PerformanceValueIterator[] its = PerformanceValueIterator.getIterators(name, reporter,
				I18n.___2("Creating the method tree ... (<%> %)"), false); //$NON-NLS-1$
		final CallingMethodTreeImpl tree = new CallingMethodTreeImpl(name);
		// The pruner comes from CalledMethodTreeImpl. createChildren and createSubNodes use the
		// same pruner, so nodes created later are pruned like the first tree.
		new CallingMethodTreeCreator<>().fillIn(tree, new CalledMethodTreeImpl.TreePruner(), its);
		return tree;
	}
	
	@Override
	public void createChildren(
			final SelfAndTotalValueTreeNode<MethodLocation, TimeAndDist> node,
			final ProgressReporter reporter) throws IOException {
		// Precondition: the node must report children that are not yet created. It is checked only
		// when assertions are enabled.
		assert node.hasChildren();
		assert !node.hasCreatedChildren();
		// Each call opens fresh iterators over the whole resource name. Expanding one node
		// therefore costs a full pass over the performance values.
		final PerformanceValueIterator[] its = PerformanceValueIterator.getIterators(getResourceName(), reporter,
				I18n.___2("Creating the children ... (<%> %)"), false); //$NON-NLS-1$
		// The node must be a SelfAndTotalValueTreeNodeImpl; any other implementation fails with
		// ClassCastException.
		new CallingMethodTreeCreator<>()
				.setChildren(new CalledMethodTreeImpl.TreePruner(), (SelfAndTotalValueTreeNodeImpl)node, its);
	}

	@Override
	public void createSubNodes(
			final SelfAndTotalValueTreeNode<MethodLocation, TimeAndDist> node,
			final ProgressReporter reporter) throws IOException {
		// Same contract as createChildren, applied to sub nodes.
		assert node.hasSubNodes();
		assert !node.hasCreatedSubNodes();
		final PerformanceValueIterator[] its = PerformanceValueIterator.getIterators(getResourceName(), reporter,
				I18n.___2("Creating the children ... (<%> %)"), false); //$NON-NLS-1$
		new CallingMethodTreeCreator<>()
				.setSubNodes(new CalledMethodTreeImpl.TreePruner(), (SelfAndTotalValueTreeNodeImpl)node, its);
	}
	
	@Override
	public void write(final ResourceWriter writer, final ProgressReporter reporter) throws IOException {
		super.write(writer, reporter, I18n.___2("Writing the method tree ... (<%> %)")); //$NON-NLS-1$
	}
	
}
