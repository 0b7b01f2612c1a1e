/*
 * Declares a MethodLocation value tree of self-and-total TimeAndCount nodes with two node-building
 * calls, each taking a ProgressReporter.
 */
package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;

import java.io.IOException;

public interface BlockingCallingMethodTree extends ValueTreeBase<MethodLocation, TimeAndCount, SelfAndTotalValueTreeNode<MethodLocation, TimeAndCount>> {
	
	/**
	 * Takes the parent node whose children are built; IOException propagates to the caller.
	 */
	void createChildren(SelfAndTotalValueTreeNode<MethodLocation, TimeAndCount> parentNode, ProgressReporter reporter) throws IOException;
	
	/**
	 * Works on the given node itself rather than a parent; it may throw IOException just like
	 * createChildren.
	 */
	void createSubNodes(SelfAndTotalValueTreeNode<MethodLocation, TimeAndCount> node, ProgressReporter reporter) throws IOException;
	
}
