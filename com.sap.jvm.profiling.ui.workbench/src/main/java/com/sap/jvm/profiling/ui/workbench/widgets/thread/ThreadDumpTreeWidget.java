package com.sap.jvm.profiling.ui.workbench.widgets.thread;

import com.sap.jvm.profiling.controller.model.thread.ThreadDumpTreeController;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.MixedProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.TreeModelWidgetBase;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.widgets.Composite;

/**
 * A tree viewer showing the thread dumps of a {@link ThreadDumpModel}.
 */
public final class ThreadDumpTreeWidget extends TreeModelWidgetBase<ThreadDumpTreeActionProvider> {

	/**
	 * Creates a tree viewer for a {@link ThreadDumpModel}.
	 * 
	 * @param parent
	 *          the parent of this widget.
	 * @param controller
	 *          the controller that defines the view.
	 */
	public ThreadDumpTreeWidget(final Composite parent, final ThreadDumpTreeController controller) {
		super(controller, parent, 2, new ThreadDumpTreeActionProvider());
		
		// Exactly one action group is added: thread-run based controllers get the run group, all
		// others the dump group.
		if (controller.isThreadRunBased()) {
			add(actions.GROUP_THREAD_RUN);
		} else {
			add(actions.GROUP_THREAD_DUMP);
		}
	}

	/**
	 * Returns the raw object behind the selection, or null unless exactly one row is selected and
	 * its entry is a MixedProviderEntry.
	 */
	protected Object getSingleSelectedRawEntry() {
		if (!isSingleSelected()) {
			return null;
		}
		
		final ProviderEntry[] entries = getSelectedEntries(0);
		if (entries == null || entries.length != 1 || !(entries[0] instanceof MixedProviderEntry)) {
		  return null;
		}
		return convertDisplayTypeToRawType(((MixedProviderEntry) entries[0]).getProviderEntry());
	}

	/**
	 * Add the entries specific for the Thread Dump tree view widget to the context menu:
	 * <ul>
	 * <li>Goto source</li>
	 * <li>Search TRex for entry</li>
	 * </ul>
	 * 
	 * "Goto source" is only added if a source lookup manager is available. "TRex Search" is only added
	 * if the SAP extensions are available, and it is only enabled if the search query is not empty.
	 *  
	 * If the user right clicked on something that is not a {@link MethodLocation}, none of the entries is
	 * added to the context menu. 
	 * 
	 * @param manager
	 * 					The action manager to add the context menu entries to
	 */
	protected void addTypeEntriesToContextMenu(final IMenuManager manager) {
		
		final Object singleRawSelection = getSingleSelectedRawEntry();

		// For any selection that is not a MethodLocation, nothing is added, not even the
		// separator.
		if (singleRawSelection == null || !MethodLocation.class.isAssignableFrom(singleRawSelection.getClass()))
			return;

 		manager.add(new Separator("additions")); //$NON-NLS-1$

		final ProfilingRuntime.Runtime runtime = ProfilingRuntime.getRuntime();
		if (runtime.getSourceLookupManager() != null) {
			// The same gotoSource action is reused on every menu build, so it is enabled again
			// each time.
			gotoSource.setEnabled(true);
			manager.add(gotoSource);
		}

		if (ProfilingRuntime.getSAPExtensions()!= null) {
			// The query is computed once per menu build; the action's run() uses this captured
			// value.
			final String searchQuery = getTRexSearchQuery(singleRawSelection);
			Action action = new Action(I18n._ts(I18n.TextType.XMIT, "TRex Search"), //$NON-NLS-1$
				ProfilingIconsPlugin.getImageDescriptor("navigation/t_rex.gif")) { //$NON-NLS-1$

					public void run() {
						ProfilingRuntime.getSAPExtensions().openTRexWEBSearch(searchQuery.toString());
					};
				};

			// An empty query still shows the entry, but disabled.
			action.setEnabled(searchQuery.length() > 0);
			manager.add(action);
		}
	}

	/**
	 * Expands all roots of the model, whatever is selected.
	 */
	protected void expandSelected() {
		getModel().expandRoots();
	}
}
