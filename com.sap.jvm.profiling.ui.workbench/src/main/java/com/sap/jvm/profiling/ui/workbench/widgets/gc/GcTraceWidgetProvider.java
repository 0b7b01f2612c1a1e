/*
 * Gathers, in a fixed order, the constructors that WidgetProvider reports for the four GC trace
 * widget classes, and returns them as one array.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.gc;

import com.sap.jvm.profiling.ui.workbench.views.WidgetProvider;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public final class GcTraceWidgetProvider {
    public GcTraceWidgetProvider() {
    };

    public static Constructor[] getWidgets() {
        List<Constructor> result = new ArrayList<Constructor>();
        result.addAll(WidgetProvider.getConstructors(GcValueStatisticWidget.class));
        result.addAll(WidgetProvider.getConstructors(GcEventValueStatisticWidget.class));
        result.addAll(WidgetProvider.getConstructors(GcTimeSeriesWidget.class));
        result.addAll(WidgetProvider.getConstructors(GcReportWidget.class));

        // The array keeps insertion order: the value statistic, event value statistic, time series
        // and report widgets.
        return result.toArray(new Constructor[result.size()]);
    }

}
