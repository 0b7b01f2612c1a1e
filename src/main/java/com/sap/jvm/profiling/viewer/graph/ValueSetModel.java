/*
 * Describes a grid of long values in rows and columns, with names, tooltips, colors and renderers,
 * that can be drawn as a pie, percentage bar or value bar graph. createData builds the data and
 * dataCreated reports whether it exists. Registered ValueSetModelListener instances receive its
 * callbacks, and copy takes another ModelViewer.
 */
package com.sap.jvm.profiling.viewer.graph;

import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

public interface ValueSetModel {
	
	ValueSetModel copy(ModelViewer viewer);
	
	ModelViewer getViewer();
	
	void createData();
	
	boolean dataCreated();
	
	String getTitle();
	
	int getNrOfRows();
	
	String getRowName(int row);
	
	String getRowToolTip(int row);
	
	int getRowColor(int row);
	
	int getNrOfColumns();
	
	boolean isColumnVisible(int column);
	
	String getColumnName(int column);
	
	String getColumnToolTip(int column);
	
	RendererNode getRenderer(int row, int column);

	String getToolTip(int row, int column);
	
	ValueSetGraphType getGraphType();
	
	void addListener(ValueSetModelListener listener);
	
	boolean removeListener(ValueSetModelListener listener);
	
	/**
	 * There is one provider per graph kind, matching the three ValueSetGraphType constants.
	 */
	PieGraphRendererProvider getPieBarGraphProvider();
	
	BarGraphRendererProvider getPercentageBarGraphProvider();
	
	BarGraphRendererProvider getValueBarGraphProvider();
	
	long getValue(int rowIndex, int columnIndex);
	
	int[] getSelectedRows();
	
	void setSelectedRows(int[] selectedRows);
}
