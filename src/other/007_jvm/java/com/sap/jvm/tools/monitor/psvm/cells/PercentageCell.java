/*
 * A cell holding a Double that is printed with two decimals and a percent sign, not multiplied by
 * 100, so 12.5 becomes 12.50%.
 */
package com.sap.jvm.tools.monitor.psvm.cells;

public final class PercentageCell extends Cell {

	public PercentageCell(final java.lang.Double v) {
		super(v);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.sap.jvm.tools.monitor.psvm.cells.Cell#getFormattedString(java.lang.Object)
	 */
	@Override
	protected String getFormattedString(final Object value) {
		final Double d = (Double) value;
		return String.format("%.2f%%", d);
	}

}
