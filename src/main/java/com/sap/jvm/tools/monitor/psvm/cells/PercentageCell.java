/*
 * Shows a Double with two decimals and a percent sign, so 12.5 becomes 12.50%, with the
 * default-locale decimal separator.
 */
package com.sap.jvm.tools.monitor.psvm.cells;

public final class PercentageCell extends Cell<Double> {
    public PercentageCell(Double p_Value) {
        super(p_Value);
    }

    @Override
    protected String getFormattedString(Double p_Value) {
        return String.format("%.2f%%", p_Value);
    }
}
