package com.sap.jvm.profiling.snapshot.gc;

import com.sap.jvm.profiling.snapshot.util.column.Column;
import com.sap.jvm.profiling.snapshot.util.column.ObjectColumn;

/**
 * A column with GC statistic values.
 */
public interface GcStatisticValuesColumn extends ObjectColumn<GcStatisticValue> {

	/**
	 * Gets the column for the specified statistic value element.
	 * 
	 * @param element
	 *            a statistic value element
	 * @return the column for the given element
	 */
	public Column getColumn(GcStatisticValueElement element);

	/**
	 * Gets the column at the given index.
	 * 
	 * @param columnIndex
	 *            a column index
	 * @return the column at the given index
	 */
	public Column getColumn(int columnIndex);
}
