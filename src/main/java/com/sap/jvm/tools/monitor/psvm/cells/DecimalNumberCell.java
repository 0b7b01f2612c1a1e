/*
 * Shows a Long as plain decimal digits; a null value still renders as a question mark.
 */
package com.sap.jvm.tools.monitor.psvm.cells;

public final class DecimalNumberCell extends Cell<Long> {
    public DecimalNumberCell(Long p_Value) {
        super(p_Value);
    }

    @Override
    protected String getFormattedString(Long p_Value) {
        return p_Value.toString();
    }
}
