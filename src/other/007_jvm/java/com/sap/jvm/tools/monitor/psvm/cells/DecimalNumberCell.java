/*
 * A cell holding a Long shown as its plain decimal string; Cell prints null values as a question
 * mark before this formatter is reached.
 */
package com.sap.jvm.tools.monitor.psvm.cells;

public final class DecimalNumberCell extends Cell {

	public DecimalNumberCell(final java.lang.Long l) {
		super(l);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.sap.jvm.tools.monitor.psvm.cells.Cell#getFormattedString(java.lang.Object)
	 */
	@Override
	protected String getFormattedString(final Object value) {
		final Long l = (Long) value;
		return l.toString();
	}

}
