package com.sap.jvm.profiling.presentation.typed.alerts;

import com.sap.jvm.profiling.ui.graph.LineGraphChart;

import java.util.List;

/**
 * Alerts view state kept with the model: the heart beat graph, the selected tree path, the
 * expanded tree nodes and the table sort column and direction. Paths are arrays of object IDs from
 * the tree root down to the node. The caller must apply saved expand changes and sorting to the
 * view again when it is rebuilt.
 */
public interface AlertsTypedModel {
	 /**
	   * Recreates the heart beat graph data
	   *
	   * @param chart LineGraphChart instance
	   * @return true if chart was successful restored
	   */ 
	 public boolean restoreHeartBeatGraphState(LineGraphChart chart);
	 
		/** Returns selection path of the selected object
	   * 
	   * The selection path defines a path which specifies  the object which was chosen by the user to display the details.
	   *  
	   * @return ID array of the object path which was selected in the alert tree 
	   */
	  long[] getSelectionPath();

	  /**
	   * Sets the selection path
	   * 
	   * @param selectionPath - ID array according to the object path which was selected in the alert tree
	   */
	  void setSelectionPath(long[] selectionPath);
	  
	  // ------------------------------------------------------------------------------
	  // APIs for handling of expand state
	  // ------------------------------------------------------------------------------

	  /**
	   * Saves the expand state of a tree node
	   * 
	   * @param nodePath - identifier of the node which expand state was changed
	   * @param expand - TRUE should we expand the node 
	   */
	  void saveExpansionState(final long[] nodePath, boolean expand);
	  
	  /**
	   * @return List of expanded nodes in alerts tree view. 
	   */
	  List<long[]> getExpanded();
	  
	  // ------------------------------------------------------------------------------
	  // APIs for handling of sort state
	  // ------------------------------------------------------------------------------
	  
	  /**
	   * Stores the sort state of the alert table on the model
	   * 
	   * @param column ID of column in table
	   * @param direction sort direction
	   */
	  public void setSorting(int column, int direction);
	  
	  /**
	   * Returns current sorted column in the view
	   * 
	   * @return ID of the sorted column
	   */
	  public int getSortedColumn();
	  
	  /**
	   * Returns direction of sorted column in the view
	   * 
	   * @return sort direction
	   */
	  public int getSortDirection();	
}
