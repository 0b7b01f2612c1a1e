/*
 * Mutable per-column state; initializeContext sets column and noPercentageBars, leaving isBold
 * false.
 */
package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.snapshot.util.column.Column;

public class ColumnContext {

    public boolean isBold;
    public Column column;
    public boolean noPercentageBars;

}
