/*
 * Callbacks for a ValueSetModel's data creation, which carries an Exception, and for column, graph
 * type and row selection changes.
 */
package com.sap.jvm.profiling.presentation.graph;

public interface ValueSetModelListener
{
	public void dataCreated(ValueSetModel model, Exception e);
	
	public void columnsChanged(ValueSetModel model);

	public void graphTypeChanged(ValueSetModel model, ValueSetGraphType graphType);
	
	public void selectedRowsChanged(ValueSetModel model, int[] selectedRows);
}
