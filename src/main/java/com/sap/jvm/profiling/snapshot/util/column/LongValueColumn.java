/*
 * Column of primitive long values read by row, with its minimum and maximum.
 */
package com.sap.jvm.profiling.snapshot.util.column;

public interface LongValueColumn extends Column {

	public long get(int row);
	public long getMinValue();
	public long getMaxValue();
	
}
