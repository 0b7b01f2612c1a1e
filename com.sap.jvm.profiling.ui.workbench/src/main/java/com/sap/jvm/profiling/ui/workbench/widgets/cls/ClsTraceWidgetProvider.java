/*
 * Gathers the constructors of eight class statistic widget classes into a single array, keeping a
 * fixed order: the all-generations widget first, then the class loader, perm, old and young
 * widgets, and finally the per-generation class loader widgets.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.cls;

import com.sap.jvm.profiling.ui.workbench.views.WidgetProvider;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public final class ClsTraceWidgetProvider {

	public static Constructor[] getWidgets() {
		List<Constructor> result = new ArrayList<Constructor>();
		result.addAll(WidgetProvider.getConstructors(ClsByAllGenerationWidget.class));
		result.addAll(WidgetProvider.getConstructors(ClsClassLoaderWidget.class));
		result.addAll(WidgetProvider.getConstructors(ClsByPermGenerationWidget.class));
		result.addAll(WidgetProvider.getConstructors(ClsByOldGenerationWidget.class));
		result.addAll(WidgetProvider.getConstructors(ClsByYoungGenerationWidget.class));
		result.addAll(WidgetProvider.getConstructors(ClsByClassLoaderInOldWidget.class));
		result.addAll(WidgetProvider.getConstructors(ClsByClassLoaderInYoungWidget.class));
		result.addAll(WidgetProvider.getConstructors(ClsByClassLoaderInPermWidget.class));

		// The ArrayList keeps insertion order, so the array lists the widgets in the order they
		// were added.
		return result.toArray(new Constructor[result.size()]);
	}
}
