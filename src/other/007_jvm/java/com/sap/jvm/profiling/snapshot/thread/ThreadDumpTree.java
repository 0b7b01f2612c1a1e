/*
 * A value tree built over a ThreadDump, whose nodes pair ThreadDumpTreeItem entries with values of
 * type V.
 */
package com.sap.jvm.profiling.snapshot.thread;

import com.sap.jvm.profiling.SessionAssociated;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;
import com.sap.jvm.profiling.snapshot.util.ValueTreeNode;
import com.sap.jvm.profiling.thread.ThreadDump;

import java.io.IOException;

public interface ThreadDumpTree<V extends Value<V> & SessionAssociated> extends ValueTreeBase<ThreadDumpTreeItem<V>, V, ValueTreeNode<ThreadDumpTreeItem<V>, V>> {

	/**
	 * Both methods fill in nodes under the given parent, take a ProgressReporter, and may fail
	 * with IOException.
	 */
	public void createChildren(ValueTreeNode<ThreadDumpTreeItem<V>, V> parent, ProgressReporter progressReporter) throws IOException;

	public void createSubNodes(ValueTreeNode<ThreadDumpTreeItem<V>, V> parent, ProgressReporter progressReporter) throws IOException;

	public ThreadDump getThreadDump();

}
