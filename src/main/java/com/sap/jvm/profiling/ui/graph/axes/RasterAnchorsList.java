/*
 * Indexed sequence of raster anchor values with a long length.
 */
package com.sap.jvm.profiling.ui.graph.axes;

public interface RasterAnchorsList {

	public long getLength();

	public double getValueAt(long i);
	
}
