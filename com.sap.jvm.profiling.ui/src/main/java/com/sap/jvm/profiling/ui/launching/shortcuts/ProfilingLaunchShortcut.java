package com.sap.jvm.profiling.ui.launching.shortcuts;

import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.ProfilingUIConstants;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.tracing.Trace;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.debug.ui.launchConfigurations.JavaApplicationLaunchShortcut;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Base class for profiling launch shortcuts.
 *
 */
public abstract class ProfilingLaunchShortcut extends JavaApplicationLaunchShortcut {

	/**
	 * Records which shortcut created a configuration. This keeps each shortcut's configurations
	 * separate within the one launch configuration type.
	 */
	private static final String ATTR_SHORTCUT_TYPE_NAME = "org.eclipse.jdt.launching.PRF_SHORTCUT_TYPE";

	/**
	 * Modifies a launch configuration working copy.
	 * 
	 * @param config a modifiable launch configuration of this launch shortcut
	 * 		which is not saved automatically
	 */
	public abstract void modifyConfiguration(ILaunchConfigurationWorkingCopy config);

	/**
	 * @return a shortcut type identification used to uniquely identify the shortcut
	 * 		in reliance to the other existing shortcuts of the same launch configuration type
	 */
	public abstract String getShortcutTypeIdentifier();

	/**
	 * Overrides <code>findLaunchConfiguration(IType, ILaunchConfigurationType)</code>
	 * to distinguish between the shortcuts.  
	 */
	@Override
	protected ILaunchConfiguration findLaunchConfiguration(IType type, ILaunchConfigurationType configType) {
		// Stays empty if the lookup throws, so a CoreException leads to a new configuration being
		// created.
		List<ILaunchConfiguration> candidateConfigs = new ArrayList<ILaunchConfiguration>();
		try {
			ILaunchConfiguration[] configs = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations(configType);
			candidateConfigs = new ArrayList<ILaunchConfiguration>(configs.length);
			for (int i = 0; i < configs.length; i++) {
				ILaunchConfiguration config = configs[i];
				String fullyQualified = config.getAttribute(IJavaLaunchConfigurationConstants.ATTR_MAIN_TYPE_NAME, ""); //$NON-NLS-1$
				String projectName = config.getAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, ""); //$NON-NLS-1$
				// A match needs the same main type and project. Line 521 also requires the same
				// shortcut identifier, and a configuration without the attribute reads as "".
				boolean match = fullyQualified.equals(type.getFullyQualifiedName()) 
					&& projectName.equals(type.getJavaProject().getElementName());
				if (match) {
					// check the shortcut type
					String shortcutType = config.getAttribute(ATTR_SHORTCUT_TYPE_NAME, "");
					if (shortcutType.equals(getShortcutTypeIdentifier())) {
						candidateConfigs.add(config);
					}
				}
			}
		} catch (CoreException e) {
			Trace.error(e.getMessage(), e);
		}
		// If there are no existing configs associated with the IType, create one.
		// If there is exactly one config associated with the IType, return it.
		// Otherwise, if there is more than one config associated with the IType, prompt the
		// user to choose one.
		int candidateCount = candidateConfigs.size();
		if (candidateCount < 1) {
			return createConfiguration(type);
		} else if (candidateCount == 1) {
			// A single match is still rewritten from the current preferences, not returned
			// unchanged.
			return modifyExistingConfiguration(candidateConfigs.get(0));			 
		} else {
			// Prompt the user to choose a config.
			ILaunchConfiguration config = chooseConfiguration(candidateConfigs);
			// modify the existing configuration 
			config = config != null ? modifyExistingConfiguration(config) : null; 
			// The result is null when the selection was cancelled or rewriting the chosen configuration failed.
			if (config != null) {
				return config;
			}
		}
		return null;
	}

	/**
	 * Modifies existing launch configuration by overriding its profiling configuration.
	 * 
	 * @param config a launch configuration
	 * @return modified launch configuration instance
	 */
	private ILaunchConfiguration modifyExistingConfiguration(ILaunchConfiguration config) {
		// The copy keeps the original name. Preferences are written first, then the subclass
		// enables its own trace on top. The original is deleted before the copy is saved, so one
		// configuration with this name remains.
		try {
			ILaunchConfigurationWorkingCopy wc = config.copy(config.getName());
			IPreferenceStore preferenceStore = ProfilingRuntime.getPreferenceStore();
			// set the configuration from the profiling preferences 
			wc.setAttribute(ProfilingTraceType.ALLOCATION_TRACE.asKey(), preferenceStore.getString(ProfilingTraceType.ALLOCATION_TRACE.asKey()));
			wc.setAttribute(ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE.asKey(), preferenceStore.getString(ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE.asKey()));
			wc.setAttribute(ProfilingTraceType.METHOD_PARAMETER_TRACE.asKey(), preferenceStore.getString(ProfilingTraceType.METHOD_PARAMETER_TRACE.asKey()));
			wc.setAttribute(ProfilingTraceType.IO_TRACE.asKey(), preferenceStore.getString(ProfilingTraceType.IO_TRACE.asKey()));
			wc.setAttribute(ProfilingTraceType.SYNCHRONIZATION_TRACE.asKey(), preferenceStore.getString(ProfilingTraceType.SYNCHRONIZATION_TRACE.asKey()));
			wc.setAttribute(ProfilingTraceType.NETWORK_TRACE.asKey(), preferenceStore.getString(ProfilingTraceType.NETWORK_TRACE.asKey()));
			wc.setAttribute(ProfilingTraceType.METHOD_TRACE.asKey(), preferenceStore.getString(ProfilingTraceType.METHOD_TRACE.asKey()));
			wc.setAttribute(ProfilingTraceType.THREAD_HOTSPOT_TRACE.asKey(), preferenceStore.getString(ProfilingTraceType.THREAD_HOTSPOT_TRACE.asKey()));
			wc.setAttribute(ProfilingTraceType.GC_TRACE.asKey(), preferenceStore.getString(ProfilingTraceType.GC_TRACE.asKey()));
			modifyConfiguration(wc);
			config.delete(); // first, delete the configuration
			return wc.doSave(); // then, save the new configuration
		} catch (CoreException e) {
			// Any failure, including the delete, is reported and returns null.
			reportError(e);
		}
		return null;
	}

	/**
	 * Overrides <code>createConfiguration(IType)</code>.
	 * 
	 * @param type the Type for which one creates a default launch configuration
	 * @return the newly created launch configuration instance
	 */
	@Override
	protected ILaunchConfiguration createConfiguration(IType type) {
		// The name is made unique from the type name plus the identifier, for example "Main (IO)".
		// The shortcut attribute is set so later lookups find this configuration. Returns null on
		// CoreException.
		ILaunchConfiguration config = null;
		ILaunchConfigurationWorkingCopy wc = null;
		try {
			ILaunchConfigurationType configType = getConfigurationType();
			wc = configType.newInstance(null, getLaunchManager().generateUniqueLaunchConfigurationNameFrom(type.getElementName() 
					+ " (" + getShortcutTypeIdentifier() + ')')); //$NON-NLS-1$
			wc.setAttribute(IJavaLaunchConfigurationConstants.ATTR_MAIN_TYPE_NAME, type.getFullyQualifiedName());
			wc.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, type.getJavaProject().getElementName());
			wc.setAttribute(ATTR_SHORTCUT_TYPE_NAME, getShortcutTypeIdentifier());
			wc.setMappedResources(new IResource[] {type.getJavaProject().getProject()});
			// overrides the default configuration attributes:
			modifyConfiguration(wc);
			config = wc.doSave();	
		} catch (CoreException exception) {
			reportError(exception);
		}
		return config;
	}

	/**
	 * Overrides <code>getConfigurationType()</code>.
	 * 
	 * @return the local profiling launch configuration type
	 */
	@Override
	protected ILaunchConfigurationType getConfigurationType() {
		// Every profiling shortcut uses the local profiling launch configuration type.
		return getLaunchManager().getLaunchConfigurationType(ProfilingUIConstants.LOCAL_CONFIGURATION_TYPE_ID);
	}

	// The JavaLaunchShortcut of Eclipse 4.34 no longer offers these two helpers.
	private ILaunchManager getLaunchManager() {
		return DebugPlugin.getDefault().getLaunchManager();
	}

	private void reportError(CoreException exception) {
		MessageDialog.openError(getShell(), I18n._ts(I18n.TextType.XGRP, "Error"), exception.getStatus().getMessage());
	}

}
