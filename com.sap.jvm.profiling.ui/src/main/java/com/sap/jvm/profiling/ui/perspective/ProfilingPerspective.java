/*
 * Defines the profiling perspective layout and a helper that makes it the default profile-mode
 * perspective. createInitialLayout adds the configuration view and the Java package explorer to
 * the inherited top-left folder and registers both as show-view shortcuts.
 * setDefaultProfilingLaunchPerspective assigns the profiling perspective to every profile-capable
 * launch type that has none yet.
 */
package com.sap.jvm.profiling.ui.perspective;

import com.sap.jvm.profiling.ui.workbench.perspective.DefaultWorkbenchPerspective;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.internal.ui.launchConfigurations.PerspectiveManager;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.ui.IPageLayout;

public class ProfilingPerspective extends DefaultWorkbenchPerspective {
	
	public ProfilingPerspective () {
		super();
	}
	
	/** 
	 * @see com.sap.jvm.profiling.ui.workbench.perspective.DefaultWorkbenchPerspective#createInitialLayout(org.eclipse.ui.IPageLayout)
	 */
	@Override
	public void createInitialLayout(IPageLayout layout) {
		
		// Must run first; folderTopLeft, used below, is an inherited field that is expected to be
		// ready after this call.
		super.createInitialLayout(layout);
		
		folderTopLeft.addView("com.sap.jvm.profiling.ui.ConfigurationView");
		folderTopLeft.addView(JavaUI.ID_PACKAGES);
		
		layout.addShowViewShortcut("com.sap.jvm.profiling.ui.ConfigurationView");
		layout.addShowViewShortcut(JavaUI.ID_PACKAGES);
	}	

	
	
	public static void setDefaultProfilingLaunchPerspective() {
		ILaunchConfigurationType[] types = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationTypes();
		PerspectiveManager pm =  DebugUIPlugin.getDefault().getPerspectiveManager();
		for (ILaunchConfigurationType type:types) {
			// Only types with no perspective assigned are touched, so a choice already made, for
			// example on the preference page, is kept.
			if (type.supportsMode(ILaunchManager.PROFILE_MODE) && pm.getLaunchPerspective(type, ILaunchManager.PROFILE_MODE)==null) {
				pm.setLaunchPerspective(type, ILaunchManager.PROFILE_MODE, "com.sap.jvm.profiling.ui.perspective.profilingPerspective");
			}
		}
	}

}
