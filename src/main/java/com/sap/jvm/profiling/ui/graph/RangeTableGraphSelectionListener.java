package com.sap.jvm.profiling.ui.graph;

/**
 * RangeLineTableContainer calls every registered listener once per event. The order is unspecified
 * because listeners are kept in a HashSet.
 */
public interface RangeTableGraphSelectionListener {
    
    /**
     * User clicked on the selected area.
     */
     public void selectionClickedOn();
    
    /**
     * User has reset the current defined any length selection to a one point selection.
     */
    public void selectionReset();
	
	/**
	 * A selection has been started.
	 * @param min The pixel position of the start point.
	 * @param max The max position is initially the pixel position of the start point, but will change further after any drag.
	 */
	public void selected(final long min, final long max);
	
	/**
	 * The selection has changed.
	 * @param min The min pixel position of the selection.
	 * @param max The max pixel position of the selection.
	 */
	public void selectionChanged(final long min, final long max);

}
