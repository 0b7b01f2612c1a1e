package com.sap.jvm.profiling.snapshot.impl.tbs;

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
import com.sap.jvm.profiling.snapshot.tbs.CallingMethodTree;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

import java.io.IOException;

/**
 * Tree of TimeAndDist values keyed by method location. Children and sub nodes of a node can be
 * created on demand after the tree is built.
 */
public class CallingMethodTreeImpl extends SelfAndTotalValueTreeImpl<MethodLocation, TimeAndDist> implements CallingMethodTree {

	/**
	 * Protected method called from features.
	 * 
	 * @param name Resource name.
	 */
	protected CallingMethodTreeImpl(ResourceName name) {
		super(name, new MethodLocationSerializer(), new TimeAndDistSerializer());		
	}
	
	/**
	 * Constructor called from the snapshot reader.
	 * 
	 * @param reader Resource reader.
	 * @param name Resource name.
	 * @param reporter Reports the progress of the iterator.
	 * @throws IOException Thrown if there is a problem creating the temporally resources.
	 */
	public CallingMethodTreeImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException {
		this(name);
		read(reader, reporter, I18n.___2("Reading the method tree ... (<%> %)"));		
	}
	
	/**
	 * Create a method tree from the given iterator.
	 * 
	 * @param name
	 * @param reporter Reports the progress of the iterator.
	 * @return A method tree.
	 * @throws IOException Thrown if there is a problem creating the temporally resources.
	 */
	public static CallingMethodTreeImpl create(ResourceName name, ProgressReporter reporter) throws IOException {
		PerformanceValueIterator[] its = PerformanceValueIterator.getIterators(name, reporter, I18n.___2("Creating the method tree ... (<%> %)"), false);
		CallingMethodTreeImpl tree = new CallingMethodTreeImpl(name);
		// This uses the pruner of CalledMethodTreeImpl. createChildren and createSubNodes pass the
		// same pruner, so nodes created later are pruned the same way as the initial tree.
		new CallingMethodTreeCreator<TimeAndDist>().fillIn(tree, new CalledMethodTreeImpl.TreePruner(), its);
		return tree;
	}
	
	public void createChildren(SelfAndTotalValueTreeNode<MethodLocation, TimeAndDist> node, ProgressReporter reporter) throws IOException {		
		// Only valid for a node that reports children but has not created them yet. The asserts
		// are checked only when assertions are enabled.
		assert node.hasChildren();
		assert !node.hasCreatedChildren();
		// Each call opens fresh iterators over the resource of this tree instead of reusing the
		// ones from create.
		PerformanceValueIterator[] its = PerformanceValueIterator.getIterators(getResourceName(), reporter, I18n.___2("Creating the children ... (<%> %)"), false);
		new CallingMethodTreeCreator<TimeAndDist>().setChildren(new CalledMethodTreeImpl.TreePruner(), (SelfAndTotalValueTreeNodeImpl<MethodLocation, TimeAndDist>) node, its);		
	}

	public void createSubNodes(SelfAndTotalValueTreeNode<MethodLocation, TimeAndDist> node, ProgressReporter reporter) throws IOException {		
		// Only valid for a node that reports sub nodes but has not created them yet.
		assert node.hasSubNodes();
		assert !node.hasCreatedSubNodes();
		// As with children, new iterators are opened for every expanded node.
		PerformanceValueIterator[] its = PerformanceValueIterator.getIterators(getResourceName(), reporter, I18n.___2("Creating the children ... (<%> %)"), false);
		new CallingMethodTreeCreator<TimeAndDist>().setSubNodes(new CalledMethodTreeImpl.TreePruner(), (SelfAndTotalValueTreeNodeImpl<MethodLocation, TimeAndDist>) node, its);		
	}

	
	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
		super.write(writer, reporter, I18n.___2("Writing the method tree ... (<%> %)"));
	}
	
}
