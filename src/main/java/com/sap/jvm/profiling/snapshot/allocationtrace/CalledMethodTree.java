/*
 * Tree of MethodLocation nodes that carry self and total BytesAndObjects values, with two
 * operations that expand a given node on request.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;

import java.io.IOException;

public interface CalledMethodTree extends ValueTreeBase<MethodLocation, BytesAndObjects, SelfAndTotalValueTreeNode<MethodLocation, BytesAndObjects>> {
	/**
	 * Builds the nodes below the given node, reporting through the reporter, and may throw
	 * IOException.
	 */
	void createSubNodes(SelfAndTotalValueTreeNode<MethodLocation, BytesAndObjects> node, ProgressReporter reporter) throws IOException;
	/**
	 * Builds the given node's children with progress reporting, and may also throw IOException.
	 */
	void createChildren(SelfAndTotalValueTreeNode<MethodLocation, BytesAndObjects> node, ProgressReporter reporter) throws IOException;
}
