/*
 * Minimal contract shared by graph data sets: a name and an emptiness check.
 */
package com.sap.jvm.profiling.ui.graph.dataset;

public interface DataSet
{
	String getName();

	boolean isEmpty();

}
