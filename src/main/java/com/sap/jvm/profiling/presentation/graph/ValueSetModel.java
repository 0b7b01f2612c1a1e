/*
 * Describes a rows-by-columns table of quantities for the graphs: row names, colors and tool tips,
 * column visibility and names, and per-cell values and renderers. It also holds the row selection
 * shared by all graphs, the graph type with a renderer provider for each kind, and the change
 * listeners.
 */
package com.sap.jvm.profiling.presentation.graph;

import com.sap.jvm.profiling.presentation.ModelViewer;
import com.sap.jvm.profiling.presentation.renderer.RendererNode;
import com.sap.jvm.profiling.presentation.typed.entries.Quantity;

public interface ValueSetModel
{
	public ModelViewer getViewer();
	
	public void createData();
	
	public boolean dataCreated();
	
	public String getTitle();
	
	public int getNrOfRows();
	
	public String getRowName(int row);
	
	public String getRowToolTip(int row);
	
	public int getRowColor(int row);
	
	public int getNrOfColumns();
	
	public boolean isColumnVisible(int column);
	
	public String getColumnName(int column);
	
	public String getColumnToolTip(int column);
	
	public Quantity getQuantity(int row, int column);
	
	public RendererNode getRenderer(int row, int column);
		
	public String getToolTip(int row, int column);

	public ValueSetGraphType getGraphType();
	
	public void addListener(ValueSetModelListener listener);
	
	public boolean removeListener(ValueSetModelListener listener);
	
	public PieGraphRendererProvider getPieBarGraphProvider();
	
	public BarGraphRendererProvider getPercentageBarGraphProvider();

	public BarGraphRendererProvider getValueBarGraphProvider();
	
	public long getValue(int row, int column);
	
	/**
	 * GraphHelper uses these as indices into each data set's values and pie pieces.
	 */
	public int[] getSelectedRows();
	
	public void setSelectedRows(int[] selectedRows);
}
