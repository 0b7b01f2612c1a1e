/*
 * Callbacks for data creation, which carries an Exception argument, column changes, and graph type
 * or selection changes with the previous value.
 */
package com.sap.jvm.profiling.viewer.graph;

public interface ValueSetModelListener {
	
	void dataCreated(ValueSetModel model, Exception exception);
	
	void columnsChanged(ValueSetModel model);
	
	void graphTypeChanged(ValueSetModel model, ValueSetGraphType oldType);
	
	void selectedRowsChanged(ValueSetModel model, int[] oldSelection);

}
