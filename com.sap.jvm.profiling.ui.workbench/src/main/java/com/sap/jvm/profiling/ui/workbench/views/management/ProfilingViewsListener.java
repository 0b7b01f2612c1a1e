/*
 * Callbacks for the life of three kinds of profiling views: resource views keyed by their
 * controller, snapshot status views keyed by snapshot controller, and configuration status views
 * keyed by configuration. Each kind reports being opened, activated and closed.
 * ProfilingViewsAdapter supplies empty versions so an implementer can override only some.
 */
package com.sap.jvm.profiling.ui.workbench.views.management;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;

public interface ProfilingViewsListener {

	public void openedProfilingView(ResourceController controller);
	public void activatedProfilingView(ResourceController controller);
	public void closedProfilingView(ResourceController controller);
	
	public void openedProfilingSnapshotStatusView(SnapshotController<?, ?> snapshot);
	public void activatedProfilingSnapshotStatusView(SnapshotController<?, ?> snapshot);
	public void closedProfilingSnapshotStatusView(SnapshotController<?, ?> snapshot);
	
	public void openedProfilingConfigurationStatusView(Configuration cfg);
	public void activatedProfilingConfigurationStatusView(Configuration cfg);
	public void closedProfilingConfigurationStatusView(Configuration cfg);

}
