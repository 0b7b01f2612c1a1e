/*
 * Collects the identifiers that the profiling UI shares: the profile launch mode, the launch
 * group, perspective and view IDs, and the launch configuration type IDs it works with. Several
 * values are taken from JDT and debug platform constants rather than written as literals.
 */
package com.sap.jvm.profiling.ui;

import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;

public interface ProfilingUIConstants {
	
	/**
	 * This custom launch mode string is passed by ProfileContextualLaunchAction to
	 * ContextualLaunchAction.
	 */
	public static final String RUN_MODE = "profile";
	/**
	 * This has the same value as ILaunchManager.DEBUG_MODE.
	 */
	public static final String DEBUG_RUN_MODE = ILaunchManager.DEBUG_MODE;
	
	/**
	 * OpenProfileConfigurations, ProfileAsAction and ProfileHistoryMenuAction pass this ID to
	 * select the profiling launch group.
	 */
	public static final String ID_LAUNCH_GROUP = "com.sap.jvm.profiling.ui.launchGroup.profiling";
	public static final String PROFILING_PERSPECTIVE_ID = "com.sap.jvm.profiling.ui.perspective.profilingPerspective";
	public static final String CONFIGURATION_VIEW_ID = "com.sap.jvm.profiling.ui.ConfigurationView";
	
	//launch configuration types
	public static final String LOCAL_CONFIGURATION_TYPE_ID = IJavaLaunchConfigurationConstants.ID_JAVA_APPLICATION;
	/**
	 * These type IDs are held as string literals, so using them needs no compile-time dependency
	 * on the plug-ins that define them.
	 */
	public static final String JUNIT_CONFIGURATION_TYPE_ID = "org.eclipse.jdt.junit.launchconfig";
	public static final String OSGI_CONFIGURATION_TYPE_ID = "org.eclipse.pde.ui.EquinoxLauncher";
	public static final String PDE_CONFIGURATION_TYPE_ID = "org.eclipse.pde.ui.RuntimeWorkbench";
	public static final String PDE_JUNIT_CONFIGURATION_TYPE_ID = "org.eclipse.pde.ui.JunitLaunchConfig";
	public static final String ONLINE_CONFIGURATION_TYPE_ID = "com.sap.jvm.profiling.ui.launching.OnlineProfilingLaunchConfigurationType"; 
	public static final String OFFLINE_CONFIGURATION_TYPE_ID = "com.sap.jvm.profiling.ui.launching.OfflineAnalysisLaunchConfigurationType";
	public static final String NW_CLOUD_CONFIGURATION_TYPE_ID = "com.sap.core.tools.eclipse.server.local.launch";
	public static final String HANA_CLOUD_CONFIGURATION_TYPE_ID = "com.sap.jvm.profiling.ui.launching.CloudProfilingLaunchConfigurationType";
	public static final String DEBUG_CONFIGURATION_TYPE_ID = "org.eclipse.jdt.launching.remoteJavaApplication";
	
	
	
}
