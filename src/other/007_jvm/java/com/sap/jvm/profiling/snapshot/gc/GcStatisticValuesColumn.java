/*
 * Column of GcStatisticValue objects that also exposes their fields as separate columns for
 * duration, start time, cause, type, heap and perm before and after, and promotion failures. The
 * byte type code is offered as a long column.
 */
package com.sap.jvm.profiling.snapshot.gc;

import com.sap.jvm.profiling.snapshot.impl.util.column.GcCauseColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.ObjectColumn;

public interface GcStatisticValuesColumn extends ObjectColumn<GcStatisticValue>{

    public LongValueColumn getDurationColumn();

    public LongValueColumn getStartTimeStampColumn();

    public GcCauseColumn    getGcCauseColumn();

    public LongValueColumn  getGcTypeColumn();

    public LongValueColumn getHeapBeforeColumn();

    public LongValueColumn getHeapAfterColumn();

    public LongValueColumn getPermBeforeColumn();

    public LongValueColumn getPermAfterColumn();

    public LongValueColumn getPromotionFailuresColumn();
}
