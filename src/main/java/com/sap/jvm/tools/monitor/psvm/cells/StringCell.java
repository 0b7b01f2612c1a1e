/*
 * Shows text unchanged, and two string cells sort in String natural order.
 */
package com.sap.jvm.tools.monitor.psvm.cells;

public final class StringCell extends Cell<String> {
    public StringCell(String p_Value) {
        super(p_Value);
    }

    @Override
    protected String getFormattedString(String p_Value) {
        return p_Value;
    }
}
