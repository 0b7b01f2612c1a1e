/*
 * Holds shared string constants for the profiling workbench. Fields in an interface are implicitly
 * public, static and final, so any class can read them. Most are keys and identifiers, each
 * prefixed with the plugin id to keep it distinct. Only the views content description is computed
 * when the interface is initialized; the rest are literals.
 */
package com.sap.jvm.profiling.ui.workbench;

import com.sap.jvm.profiling.i18n.I18n;

/**
 * Constants used by different classes
 */
public interface ProfilingWorkbenchConstants {

	static final String VERSION = "2.4.6";

	/**
	 * This is not a compile-time constant, so I18n._s runs once, when the interface is first
	 * initialized, and later locale changes are not reflected.
	 */
	static final String VIEWS_CONTENT_DESCRIPTION		 = I18n._s("SAP JVM Profiling");
	
	/**
	 * The plugin id and VERSION_KEY are joined directly, with no dot between them.
	 */
	static final String PLUGIN_VERSION_KEY = "com.sap.jvm.profiling.ui.workbenchVERSION_KEY";
	
	static final String CONFIG_REMOVED_FILE_NAME = ".removed";
	
	/**
	 * The //$NON-NLS-1$ marker tells Eclipse string externalization to skip this literal, since a
	 * key must stay untranslated.
	 */
	static final String PREF_ATTR_OUTLINE_SINGLE_CLICK_SELECTION = "com.sap.jvm.profiling.ui.workbench.prefOutlineSingleClickSelection"; //$NON-NLS-1$
	static final String PREF_ATTR_OUTLINE_DOUBLE_CLICK_SELECTION = "com.sap.jvm.profiling.ui.workbench.prefOutlineDoubleClickSelection"; //$NON-NLS-1$
	
   static final String PREF_ATTR_CLASS_FILTERS = "com.sap.jvm.profiling.ui.workbench.prefClassFilters"; //$NON-NLS-1$
   static final String ATTR_STYLE_PROVIDER_CONFIGURATION = "com.sap.jvm.profiling.ui.workbench.profStyleProviderConfiguration"; //$NON-NLS-1$

	// Editor IDs
	static final String CFG_STATUS_EDITOR_ID  						= "com.sap.jvm.profiling.ui.workbench.ConfigurationEditor"; //$NON-NLS-1$
	static final String SNP_STATUS_EDITOR_ID  						= "com.sap.jvm.profiling.ui.workbench.SnapshotEditor"; //$NON-NLS-1$
	static final String SNP_STATUS_EDITOR_DLG 						= "com.sap.jvm.profiling.ui.workbench.SnapshotEditorDlg"; //$NON-NLS-1$
	static final String PRS_STATUS_EDITOR_ID 						= "com.sap.jvm.profiling.ui.workbench.PerspectiveStatusEditor"; //$NON-NLS-1$
	static final String PRS_STATUS_EDITOR_FACTORY_ID 				= "com.sap.jvm.profiling.ui.workbench.ProfilingPerspectiveEditorFactory"; //$NON-NLS-1$
	static final String RESOURCE_CONTROLLER_EDITOR_ID 				= "com.sap.jvm.profiling.ui.workbench.ControllerEditor"; //$NON-NLS-1$
	static final String RESOURCE_CONTROLLER_EDITOR_FACTORY_ID 		= "com.sap.jvm.profiling.ui.workbench.ProfilingEditorFactory"; //$NON-NLS-1$
	static final String CONFIGURATION_EDITOR_FACTORY_ID 			= "com.sap.jvm.profiling.ui.workbench.ProfilingConfigurationEditorFactory"; //$NON-NLS-1$
	static final String INTRO_EDITOR_FACTORY_ID 					= "com.sap.jvm.profiling.ui.workbench.ProfilingIntroEditorFactory"; //$NON-NLS-1$
	static final String ID_VM_EXPLORER = "com.sap.jvm.profiling.ui.workbench.VmExplorerEditor";
	static final String ID_VM_EXPLORER_FACTORY = "com.sap.jvm.profiling.ui.workbench.VmExplorerEditorFactory";
	static final String ID_VM_CONNECTION = "com.sap.jvm.profiling.ui.workbench.VmConnectionEditor";

	static final String RESULTS_OVERVIEW_EDITOR_ID = "com.sap.jvm.profiling.ui.workbench.ResultsOverviewEditor";
	static final String ID_THREAD_DUMP_REPORT = "com.sap.jvm.profiling.ui.workbench.ThreadDumpReportEditor";
	
	
}
