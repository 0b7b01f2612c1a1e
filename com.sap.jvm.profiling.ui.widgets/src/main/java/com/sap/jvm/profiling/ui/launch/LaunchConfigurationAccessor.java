package com.sap.jvm.profiling.ui.launch;

import com.sap.jvm.profiling.controller.model.workspace.LaunchConfigurationWorkspaceLocation;
import com.sap.jvm.profiling.i18n.I18n;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;

/**
 * The abstract base class for the interface to manage launch configurations.
 */
public abstract class LaunchConfigurationAccessor
{
	/**
	 * Guarded by synchronizing on the list itself. Every access below goes through such a block.
	 */
	private List<LaunchListener> launchListeners = new LinkedList<LaunchListener>();

	/**
	 * Protected constructor to prohibit direct instantiation.
	 */
	protected LaunchConfigurationAccessor() {
	}

	/**
	 * Notify the launch listeners in case of a live system profiling.
	 * 
	 * @param host The host name of the JVM to follow.
	 * @param port The port to follow.
	 */
	protected void notifyLaunched(final String name, final String host, final int port) {
		// Take a snapshot under the lock, then notify outside it. A listener may add or remove
		// listeners during notification without a ConcurrentModificationException, and a slow
		// listener does not block registration. Changes made during a notification apply from the
		// next one.
		List<LaunchListener> launchListenersCopy = null;
		synchronized(launchListeners) {
			launchListenersCopy = new ArrayList<LaunchListener>(launchListeners);
		}
		for (LaunchListener l : launchListenersCopy) {
			l.launched(name, host, port);
		}
	}

	/**
	 * Notify the launch listeners in case of an offline system profiling.
	 * 
	 * @param  file The path to a trace file to show.
	 */
	protected void notifyLaunched(final String file) {
		// Same snapshot pattern as the live-system variant, so the same rules hold for listeners
		// changing the list.
		List<LaunchListener> launchListenersCopy = null;
		synchronized(launchListeners) {
			launchListenersCopy = new ArrayList<LaunchListener>(launchListeners);
		}
		for (LaunchListener l : launchListenersCopy) {
			l.launched(file);
		}
	}

	/**
	 * Adds a launch listener to the listener queue.
	 * @param listener The listener to add.
	 */
	public void addLaunchListener(final LaunchListener listener) {
		synchronized(launchListeners) {
			// Duplicates are not filtered. A listener added twice is notified twice per event.
			launchListeners.add(listener);
		}
	}

	/**
	 * Removes a launch listener from the listener queue.
	 * @param listener The listener to remove.
	 */
	public void removeLaunchListener(final LaunchListener listener) {
		synchronized(launchListeners) {
			// List.remove drops only the first occurrence and does nothing if the listener is
			// absent. A listener added twice needs two removals.
			launchListeners.remove(listener);
		}
	}

	/**
	 * Creates a new launch configuration in the repository, adds all given map entries and saves the configuration. If the
	 * repository is a workspace all configuration views will automatically show a new item.
	 * @param configName The name of the configuration to create. Must be unique.
	 * @param data The configuration data.
	 */
	public abstract void createNewConfiguration(final String configName, final Map<String, String> data);

	/**
	 * Starts the jvm with a temporary configuration.
	 * @param configName The name of the configuration to create.
	 * @param data The configuration data.
	 */
	public abstract void launchTemporaryCfg(final String configName, final Map<String, String> data);

	/**
	 * Launches a given configuration of an existing live system and follows it.
	 * @param host The host name of the JVM to follow.
	 * @param port The port of the JVM to follow.
	 * @param configName The name of the configuration to use.
	 */
	public abstract void launch(final String configName, final String host, final int port);

	/**
	 * Launches a given configuration of an existing trace file, loads the file, parses it and shows the characteristic
	 * data.
	 * @param workspaceLocation the path to an existing trace file
	 */
	public abstract void launchOffline(final String workspaceLocation);

	/**
	 * Restores a backup of a trace in a backup location.
	 * @param backupLocation the workspace location of a trace file
	 */
	public abstract void restoreBackup(final LaunchConfigurationWorkspaceLocation backupLocation);

	/**
	 * Returns all stored trace configurations of this workspace ordered by their name.
	 * @return
	 */
	public abstract String[] getAvailableConfigurations();

	/**
	 * Propose a configuration name according to a generic schema
	 * 
	 * @return the name
	 */
	public String proposeNewConfigName() {
		// The default base name is the localized text, so the proposal depends on the active
		// locale.
		return proposeNewConfigName(I18n._s("New configuration"));
	}

	/**
	 * Returns a proposal for a name.
	 * 
	 * @return the name
	 */
	public abstract String proposeNewConfigName(String proposal);

	/**
	 * Proposes a configuration name according to the schema [name]([number]).
	 * @param name The name of the disposable launch configuration.
	 * @param number The number of disposable launch configurations.
	 * @return
	 */
	public abstract String getAvailableConfigName(final String name, final int number);

	/**
	 * Check whether a name is chosen according to the schema [name]([number]).
	 * @return
	 */
	public abstract boolean isConfigNameAvailable(final String name);

	/**
	 * Get a specific launch configuration data entry.
	 * @param configName Name of the launch configuration.
	 * @param key Key of the data.
	 * @return Value of the configuration data entry as a string object or null if no
	 *         data for the given key has been found.
	 */
	public abstract String getConfigurationData(final String configName, final String key);

	/**
	 * Set a specific launch configuration data entry.
	 * @param configName Name of the launch configuration.
	 * @param key Key of the data.
	 * @param value Value to be set.
	 */
	public abstract void modifyConfigurationData(final String configName, final String key, final String value);

	/**
	 * Opens a dialog to create/modify a launch configuration. 
	 * @param parent The parent shell object of the dialog.
	 */
	public abstract void openLaunchDialog(final Shell parent);

	/**
	 * Checks whether debugging is supported.
	 * @return
	 */
	public abstract boolean isDebuggingSupported();

	/**
	 * Checks whether debugging of SAP JVM is supported.
	 * @return
	 */
	public abstract boolean isSapjvmDebuggingSupported();
}
