package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;

import java.io.IOException;

/**
 * Tree data structure where nodes are associated with {@link MethodLocation}
 * entities using {@link SelfAndTotalValueTreeNode}.
 */
public interface CalledMethodTree extends ValueTreeBase<MethodLocation, NetworkOperations, SelfAndTotalValueTreeNode<MethodLocation, NetworkOperations>> {

	/**
	 * Incrementally create children for the given node. Progress is reported via
	 * the given ProgressReporter.
	 */
	public void createChildren(SelfAndTotalValueTreeNode<MethodLocation, NetworkOperations> node,
	                           ProgressReporter progressReporter) throws IOException;

	/**
	 * Incrementally create all sub nodes for the given node. Progress is
	 * reported via the given ProgressReporter.
	 */
	public void createSubNodes(SelfAndTotalValueTreeNode<MethodLocation, NetworkOperations> node,
	                           ProgressReporter progressReporter) throws IOException;

}
