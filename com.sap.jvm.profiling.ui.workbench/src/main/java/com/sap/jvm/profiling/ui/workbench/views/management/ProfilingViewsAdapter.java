/*
 * Gives an empty body for every ProfilingViewsListener callback, so a listener can extend this
 * class and override only the view events it needs. Each method ignores its argument and returns
 * at once, which leaves any unhandled open, activate or close notification without effect.
 */
package com.sap.jvm.profiling.ui.workbench.views.management;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;

public class ProfilingViewsAdapter implements ProfilingViewsListener {

	@Override
	public void activatedProfilingConfigurationStatusView(Configuration cfg) { }

	@Override
	public void activatedProfilingView(ResourceController controller) { }

	@Override
	public void closedProfilingConfigurationStatusView(Configuration cfg) { }

	@Override
	public void closedProfilingView(ResourceController controller) { }

	@Override
	public void openedProfilingConfigurationStatusView(Configuration cfg) { }

	@Override
	public void openedProfilingView(ResourceController controller) { }

	@Override
	public void activatedProfilingSnapshotStatusView(SnapshotController<?, ?> snapshot) { }

	@Override
	public void closedProfilingSnapshotStatusView(SnapshotController<?, ?> snapshot) { }

	@Override
	public void openedProfilingSnapshotStatusView(SnapshotController<?, ?> snapshot) { }

}
