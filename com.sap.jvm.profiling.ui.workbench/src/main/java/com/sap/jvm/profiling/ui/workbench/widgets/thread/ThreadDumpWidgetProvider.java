package com.sap.jvm.profiling.ui.workbench.widgets.thread;

import com.sap.jvm.profiling.ui.workbench.views.WidgetProvider;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * This class provides all widgets that are
 * supported for thread dumps.
 */
public final class ThreadDumpWidgetProvider {

	/**
	 * Returns all widget constructors that are supported
	 * for the thread dump model. This will contain the widgets
	 * in the following order:
	 * <ol>
	 * <li> The statistic widget.</li>
	 * <li> The tree widget.</li>
	 * <li> The Report widget.</li>
	 * </ol>
	 *
	 * @return all widget constructors that are supported
	 * 				 for the thread model.
	 */
	public static Constructor[] getWidgets() {
		// Order matters to callers: statistic, tree, then report constructors; each class may
		// contribute several.
		final List<Constructor> result = new ArrayList<Constructor>();
		 
		result.addAll(WidgetProvider.getConstructors(ThreadDumpStatisticWidget.class));
		result.addAll(WidgetProvider.getConstructors(ThreadDumpTreeWidget.class));
		result.addAll(WidgetProvider.getConstructors(ThreadDumpReportWidget.class));
		 
		return result.toArray(new Constructor[result.size()]);
	}
}
