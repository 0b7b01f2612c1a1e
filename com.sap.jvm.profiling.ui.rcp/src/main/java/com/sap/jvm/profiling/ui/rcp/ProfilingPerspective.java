package com.sap.jvm.profiling.ui.rcp;

import com.sap.jvm.profiling.ui.workbench.perspective.DefaultWorkbenchPerspective;

import org.eclipse.ui.IPageLayout;

/**
 * The profiling perspective of the product: the workbench's default layout with the profiling
 * configuration view on the left.
 */
public class ProfilingPerspective extends DefaultWorkbenchPerspective {

	@Override
	public void createInitialLayout(IPageLayout layout) {
		super.createInitialLayout(layout);
		String viewId = ProfilingRCPRuntime.getInstance().getProfilingConfigurationViewId();
		folderTopLeft.addView(viewId);
		layout.addShowViewShortcut(viewId);
	}
}
