/*
 * Supplies the export unit, scale, tick spacing, tick labels, value range, caption suffix and
 * tooltip for an axis, mostly derived from the axis's long min and max bounds.
 */
package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.util.pair.LongPair;

/**
 * An instance of <code>AxisModel</code> carries properties for an axis.
 */
public interface AxisModel {

    String getExportUnit();

    double getScale();

    long getMajorTickSize(long min, long max, long length);

    int getNrOfMinorTicks(long min, long max, long length);

    LongPair getRange(long min, long max);

    String getTickLabel(long tick, long min, long max, long majorTickSize);

    String getCaptionSuffix(long min, long max);

    String getToolTip(long value);
}
