/*
 * A cell holding a Long byte count, shown through HumanReadableHelpers as a binary-prefixed size
 * such as 1.50k for 1536.
 */
package com.sap.jvm.tools.monitor.psvm.cells;

import com.sap.jvm.tools.util.HumanReadableHelpers;

public final class DataSizeCell extends Cell {

	public DataSizeCell(final java.lang.Long v) {
		super(v);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.sap.jvm.tools.monitor.psvm.cells.Cell#getFormattedString(java.lang.Object)
	 */
	@Override
	protected String getFormattedString(final Object value) {
		final Long l = (Long) value;
		return HumanReadableHelpers.getHumanReadableDataSize(l);
	}

}
