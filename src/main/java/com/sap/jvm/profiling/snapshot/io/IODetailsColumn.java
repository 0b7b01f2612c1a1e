/*
 * Exposes a column of IODetails values, plus one sub-column for each IODetails field. The
 * descriptor, the two timestamps and the two thread ids are long columns, and the opening and
 * closing thread names are UTF8String columns.
 */
package com.sap.jvm.profiling.snapshot.io;

import com.sap.jvm.profiling.snapshot.impl.util.column.UTF8StringColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.ObjectColumn;

public interface IODetailsColumn extends ObjectColumn<IODetails>
{
    public LongValueColumn getFdColumn();

    public LongValueColumn getOpenTimestampColumn();

    public LongValueColumn getOpeningThreadIdColumn();

    public UTF8StringColumn getOpeningThreadNameColumn();

    public LongValueColumn getCloseTimestampColumn();

    public LongValueColumn getClosingThreadIdColumn();

    public UTF8StringColumn getClosingThreadNameColumn();
}
