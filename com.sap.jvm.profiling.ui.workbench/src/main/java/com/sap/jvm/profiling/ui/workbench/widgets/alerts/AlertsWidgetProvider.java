/*
 * Gathers the constructors that WidgetProvider reports for AlertsModelWidget and returns them as
 * an array, so callers get all alerts widget constructors from one place.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.alerts;

import com.sap.jvm.profiling.ui.workbench.views.WidgetProvider;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Return all widgets used for alerts.
 */
public class AlertsWidgetProvider
{
	public static Constructor[] getWidgets()
	{
		List<Constructor> result = new ArrayList<Constructor>();
		result.addAll(WidgetProvider.getConstructors(AlertsModelWidget.class));
		return result.toArray(new Constructor[result.size()]);
	}
}
