/*
 * A cell holding a String that is shown unchanged and ordered by String's natural compareTo
 * through Cell.
 */
package com.sap.jvm.tools.monitor.psvm.cells;

public final class StringCell extends Cell {

	public StringCell(final java.lang.String s) {
		super(s);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.sap.jvm.tools.monitor.psvm.cells.Cell#getFormattedString(java.lang.Object)
	 */
	@Override
	protected String getFormattedString(final Object value) {
		return (String) value;
	}

}
