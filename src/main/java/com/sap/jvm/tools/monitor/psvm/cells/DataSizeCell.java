/*
 * Shows a Long data size as human-readable text through the shared helper, while sorting between
 * these cells still compares the raw Long.
 */
package com.sap.jvm.tools.monitor.psvm.cells;

import com.sap.jvm.tools.util.HumanReadableHelpers;

public final class DataSizeCell extends Cell<Long> {
    public DataSizeCell(Long p_Value) {
        super(p_Value);
    }

    @Override
    protected String getFormattedString(Long p_Value) {
        return HumanReadableHelpers.getHumanReadableDataSize(p_Value);
    }
}
