/*
 * Opens, refreshes and closes the Eclipse workbench editors that belong to one profiling
 * configuration and to its snapshots. Every public method that touches editors wraps the work in a
 * Runnable and hands it to the default SWT Display. With sync=true it runs through syncExec, which
 * blocks until done; with sync=false it runs through asyncExec, which returns at once. Editors are
 * matched either by input through findEditors with MATCH_INPUT, or by scanning all editor
 * references, filtering by id prefix and comparing the input's configuration id with the
 * configuration's unique identifier. The configuration is set only in the constructor and is
 * shared by all methods.
 */
package com.sap.jvm.profiling.ui.workbench.views.management;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.profiling.ui.workbench.views.ResourceControllerEditor;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ConfigurationEditorInput;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingConfigurationStatusEditor;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingSnapshotStatusEditor;
import com.sap.jvm.profiling.ui.workbench.views.vmexplorer.VmConnectionInput;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.tracing.Tracer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class ViewManager {
	
	final protected static Tracer trace = Trace.get("Profiling/UI/ViewManager", ViewManager.class);
	
	/**
	 * the current profiling configuration
	 */
	private Configuration configuration;
	
	/**
	 * Every other method dereferences the configuration, so it must not be null.
	 */
	ViewManager(Configuration configuration) {
		this.configuration = configuration;
	}
	
	public ProfilingSession getProfilingSession() {
		return this.configuration.getProfilingSession();
	}

	public Configuration getConfiguration() {
		return this.configuration;
	}
	
	/**
	 * All three conditions must hold. For example, a configuration whose type is not OFFLINE but
	 * whose target has terminated counts as offline here.
	 */
	public boolean isConfigurationOnline() {
		return this.configuration.getType() != Configuration.Type.OFFLINE &&
				!this.configuration.getProfilingTarget().isDisconnected() &&
				!this.configuration.getProfilingTarget().isTerminated();
	}
	
	/**
	 * The configuration view path is closed directly on the calling thread. Only the two
	 * editor-closing steps after it honour the sync flag.
	 */
	public void closeViews(boolean sync) {
		trace.debug(() -> String.format("The entire configuration=[%s/%s] view path is going to be closed for the ", 
				this.configuration.getName(), this.configuration.getDisplayName()));
		ProfilingViewUtils.closeConfigurationViewPath(this.configuration);
		closeStatusView(sync);
		closeSnapshotStatusViews(sync);
	}
	
	/**
	 * Only the snapshot's view path is closed here; snapshot status editors are closed separately
	 * by closeSnapshotStatusView.
	 */
	public void closeViews(final SnapshotController<?, ?> snapshot, boolean sync) {
		trace.debug(() -> String.format("The entire snapshot=[%s] view path of the configuration=[%s/%s] is going to be closed.", 
				snapshot.getModel().getTitle(), this.configuration.getName(), this.configuration.getDisplayName()));
		Runnable command = new Runnable() {
			public void run() {
				ProfilingViewUtils.closeSnapshotViewPath(snapshot);
			}
		};
		if(sync) {
			Display.getDefault().syncExec(command);
		} else {
			Display.getDefault().asyncExec(command);
		}
	}
	
	/**
	 * showLifeCycle is the constant false, so the configuration editor branch never runs.
	 * showVmConnection and showResults exclude each other because one needs online and the other
	 * needs offline. Both are gated by the same preference key, or by force. Example: online,
	 * preference false, force true opens only the VM connection editor.
	 */
	public void showStatusView(boolean sync, final boolean force) {
		IPersistentPreferenceStore store = ProfilingRuntime.getPreferenceStore();
		
		// calculate what shall be shown
		final boolean showLifeCycle = false;
		final boolean online = isConfigurationOnline();
		final boolean showVmConnection = online && (store.getBoolean("com.sap.jvm.profiling.ui.workbench.VmConnectionEditor") || force);
		final boolean showResults = !online && (store.getBoolean("com.sap.jvm.profiling.ui.workbench.VmConnectionEditor") || force);
		
		// open the status editors
		if(showLifeCycle || showVmConnection || showResults) {
			// When all three flags are false, no runnable is scheduled at all.
			Runnable command = new Runnable() {
				public void run() {
					try {
						IWorkbenchPage page = ProfilingWorkbenchPlugin.getActiveWorkbenchPage();
						// Without an active page nothing is opened and nothing is reported.
						if(page == null) {
							// no active workbench page
							return;
						}
						if(showLifeCycle) {
							ProfilingConfigurationStatusEditor editor = (ProfilingConfigurationStatusEditor) page.openEditor(
								new ConfigurationEditorInput(configuration, "com.sap.jvm.profiling.ui.workbench.ConfigurationEditor"), "com.sap.jvm.profiling.ui.workbench.ConfigurationEditor");
							if(editor != null) {
								editor.refresh();
							}
						}
						if(showVmConnection) {
							page.openEditor(new VmConnectionInput(configuration), "com.sap.jvm.profiling.ui.workbench.VmConnectionEditor");
						}
						if(showResults) {
							page.openEditor(new ConfigurationEditorInput(configuration, "com.sap.jvm.profiling.ui.workbench.ResultsOverviewEditor"), "com.sap.jvm.profiling.ui.workbench.ResultsOverviewEditor");
						}
					} catch (PartInitException e) {
						// A failure to open one editor skips any editors still to be opened in
						// this run, because they share the one try block.
						ProfilingWorkbenchPlugin.getDefault().logError("The configuration status view could not be created!", e);
					}
				}
			};
			if(sync) {
				Display.getDefault().syncExec(command);
			} else {
				Display.getDefault().asyncExec(command);
			}
		}
 	}
	
	/**
	 * Appends one input and its editor id, so the two lists stay aligned index by index.
	 */
	public void createCfgEditorInput(List<IEditorInput> inputs, List<String> ids) {
		inputs.add(new ConfigurationEditorInput(this.configuration, "com.sap.jvm.profiling.ui.workbench.ConfigurationEditor"));
		ids.add("com.sap.jvm.profiling.ui.workbench.ConfigurationEditor");
	}
	
	/**
	 * Closes the configuration, results overview and VM connection editors of this configuration
	 * only. Editors of other configurations with the same ids are kept, because the input's
	 * configuration id is compared.
	 */
	public void closeStatusView(boolean sync) {
		Runnable command = new Runnable() {
			public void run() {
				IWorkbenchPage page = ProfilingWorkbenchPlugin.getActiveWorkbenchPage();
				if(page == null) {
					return;
				}
				
				List<IEditorReference> toBeClosed = new ArrayList<IEditorReference>();
				// Only editors whose id starts with one of the known ids are examined; the cast
				// below relies on that id-to-input pairing.
				for(IEditorReference ref : page.getEditorReferences()) {
					if((ref.getId().startsWith("com.sap.jvm.profiling.ui.workbench.ConfigurationEditor")) ||
						(ref.getId().startsWith("com.sap.jvm.profiling.ui.workbench.ResultsOverviewEditor"))) {
						try {
							ConfigurationEditorInput input = (ConfigurationEditorInput) ref.getEditorInput();
							// Both the configuration editor and the results overview use
							// ConfigurationEditorInput, so one id comparison covers both.
							if(input.getCfgID().equals(configuration.getUniqueIdentifier())) {
								toBeClosed.add(ref);
							}
						} catch (PartInitException e) {
							// An editor whose input cannot be restored is traced and left open;
							// the scan continues with the next reference.
							Trace.error(e.getMessage(), e);
						}
					}
					if(ref.getId().startsWith("com.sap.jvm.profiling.ui.workbench.VmConnectionEditor")){
						try {
							VmConnectionInput input = (VmConnectionInput) ref.getEditorInput();
							String cfgId = input.getConfiguration().getUniqueIdentifier();
							if(cfgId.equals(configuration.getUniqueIdentifier())){
								toBeClosed.add(ref);
							}
						} catch (PartInitException e) {
							Trace.error(e.getMessage(), e);
						}
					}
				}
				// Matches are collected first and closed in one batch call.
				if(!toBeClosed.isEmpty()) {
					// Passing false closes the editors without saving or prompting.
					page.closeEditors(toBeClosed.toArray(new IEditorReference[toBeClosed.size()]), false);
				}
			}
		};
		if(sync) {
			Display.getDefault().syncExec(command);
		} else {
			Display.getDefault().asyncExec(command);
		}
	}
	
	/**
	 * The empty id together with MATCH_INPUT makes findEditors match on input equality alone.
	 */
	public void refreshStatusView(final boolean toTop, boolean sync) {
		Runnable command = new Runnable() {
			public void run() {
				IWorkbenchPage page = ProfilingWorkbenchPlugin.getActiveWorkbenchPage();
				if(page == null) {
					return;
				}
				
				for(IEditorReference ref : page.findEditors(new ConfigurationEditorInput(configuration, "com.sap.jvm.profiling.ui.workbench.ConfigurationEditor"), "", IWorkbenchPage.MATCH_INPUT)) {
					// getEditor(true) may restore a not yet created editor so it can be brought to
					// the front.
					if(toTop) {
						page.bringToTop(ref.getEditor(true));
					}
					// Refresh runs only on an editor that already exists; when toTop was true it
					// has just been restored above.
					if(ref.getEditor(false) != null) {
						((ProfilingConfigurationStatusEditor) ref.getEditor(true)).refresh();
					}
				}
				// Results overview editors are only brought to the top, never refreshed.
				if(toTop)
					for(IEditorReference ref : page.findEditors(new ConfigurationEditorInput(configuration, "com.sap.jvm.profiling.ui.workbench.ResultsOverviewEditor"), "", IWorkbenchPage.MATCH_INPUT)) {
						page.bringToTop(ref.getEditor(true));
					}
			}
		};
		if(sync) {
			Display.getDefault().syncExec(command);
		} else {
			Display.getDefault().asyncExec(command);
		}
	}

	/**
	 * The final true argument activates the editor after opening it. If an equal input is already
	 * open, the workbench reuses that editor.
	 */
	public void showSnapshotStatusView(final SnapshotController<?, ?> snapshot, boolean sync) {
		Runnable command = new Runnable() {
			public void run() {
				try {
					IWorkbenchPage page = ProfilingWorkbenchPlugin.getActiveWorkbenchPage();
					if(page != null) {
						page.openEditor(ResourceControllerEditor.createEditorInput(snapshot), 
								getSnapshotEditorID(snapshot.getSnapshot()), true);
					}
				} catch (PartInitException e) {
					ProfilingWorkbenchPlugin.getDefault().logError("The snapshot status view could not be created!", e);
				}
			}
		};
		if(sync) {
			Display.getDefault().syncExec(command);
		} else {
			Display.getDefault().asyncExec(command);
		}
	}
			
	/**
	 * Snapshots whose input is null are skipped entirely, so inputs and ids stay the same length.
	 */
	public void createEditorInput(List<SnapshotController<?, ?>> snapshots, List<IEditorInput> inputs, List<String> ids) {
		for(SnapshotController<?, ?> snapshot : snapshots) {
			IEditorInput input = ResourceControllerEditor.createEditorInput(snapshot);
			if(input != null) {
				inputs.add(input);
				ids.add(getSnapshotEditorID(snapshot.getSnapshot()));
			}
		}
	}
	
	// each snapshot type has its own editor id
	private String getSnapshotEditorID(Snapshot snapshot) {
		// Example: a GC_SNAPSHOT maps to the id ending in SnapshotEditorGC, and any unlisted type
		// falls back to the base id. Every returned id starts with the base SnapshotEditor id,
		// which is the prefix closeSnapshotStatusViews filters on.
		switch (snapshot.getType()) {
		case ALLOCATION_SNAPSHOT:
			return "com.sap.jvm.profiling.ui.workbench.SnapshotEditorA";
		case PERFORMANCE_HOTSPOT_SNAPSHOT:
			return "com.sap.jvm.profiling.ui.workbench.SnapshotEditorP";
		case METHOD_PARAMETER_SNAPSHOT:
			return "com.sap.jvm.profiling.ui.workbench.SnapshotEditorMPT";
		case SYNCHRONIZATION_SNAPSHOT:
			return "com.sap.jvm.profiling.ui.workbench.SnapshotEditorS";
		case IO_SNAPSHOT:
			return "com.sap.jvm.profiling.ui.workbench.SnapshotEditorIO";
		case NETWORK_SNAPSHOT:
			return "com.sap.jvm.profiling.ui.workbench.SnapshotEditorN";
		case METHOD_SNAPSHOT:
			return "com.sap.jvm.profiling.ui.workbench.SnapshotEditorM";
		case CLASS_STATISTIC_SNAPSHOT:
			return "com.sap.jvm.profiling.ui.workbench.SnapshotEditorC";
		case HPROF_DUMP_SNAPSHOT:
			return "com.sap.jvm.profiling.ui.workbench.SnapshotEditorHD";
		case GC_SNAPSHOT:
		    return "com.sap.jvm.profiling.ui.workbench.SnapshotEditorGC";
		default:
			return "com.sap.jvm.profiling.ui.workbench.SnapshotEditor";
		}
	}

	/**
	 * Only editors found by input equality with this snapshot's input are handled. Unlike
	 * refreshStatusView, the cast uses getEditor(false), so refresh never restores an editor by
	 * itself.
	 */
	public void refreshSnapshotStatusView(final SnapshotController<?, ?> snapshot, final boolean toTop, boolean sync) {
		Runnable command = new Runnable() {
			public void run() {
				IWorkbenchPage page = ProfilingWorkbenchPlugin.getActiveWorkbenchPage();
				if(page != null) {
					for(IEditorReference ref : page.findEditors(ResourceControllerEditor.createEditorInput(snapshot), "", IWorkbenchPage.MATCH_INPUT)) {
						if(toTop) {
							page.bringToTop(ref.getEditor(true));
						}
						if(ref.getEditor(false) != null) {
							((ProfilingSnapshotStatusEditor) ref.getEditor(false)).refresh();
						}
					}
				}
			}
		};
		if(sync) {
			Display.getDefault().syncExec(command);
		} else {
			Display.getDefault().asyncExec(command);
		}
	}
	
	/**
	 * All editors whose input equals this snapshot's input are closed without saving.
	 */
	public void closeSnapshotStatusView(final SnapshotController<?, ?> snapshot, boolean sync) {
		Runnable command = new Runnable() {
			public void run() {
				IWorkbenchPage page = ProfilingWorkbenchPlugin.getActiveWorkbenchPage();
				if(page != null) {
					page.closeEditors(page.findEditors(ResourceControllerEditor.createEditorInput(snapshot), "", IWorkbenchPage.MATCH_INPUT), false);
				}
			}
		};
		if(sync) {
			Display.getDefault().syncExec(command);
		} else {
			Display.getDefault().asyncExec(command);
		}
	}
	
	/**
	 * Closes every snapshot editor of this configuration, whatever its snapshot type, because the
	 * prefix covers all ids from getSnapshotEditorID.
	 */
	public void closeSnapshotStatusViews(boolean sync) {
		Runnable command = new Runnable() {
			public void run() {
				IWorkbenchPage page = ProfilingWorkbenchPlugin.getActiveWorkbenchPage();
				if(page == null) {
					return;
				}
		
				List<IEditorReference> toBeClosed = new ArrayList<IEditorReference>();
				for(IEditorReference ref : page.getEditorReferences()) {
					if(ref.getId().startsWith("com.sap.jvm.profiling.ui.workbench.SnapshotEditor")) {
						try {
							// Snapshot editors are opened with inputs from
							// ResourceControllerEditor.createEditorInput; this cast assumes every
							// editor with this id prefix holds such an input.
							ResourceControllerEditor.ResourceControllerInput resource = (ResourceControllerEditor.ResourceControllerInput) ref.getEditorInput();
							if(resource.getCfgID().equals(configuration.getUniqueIdentifier())) {
								toBeClosed.add(ref);
							}
						} catch (PartInitException e) {
							Trace.error(e.getMessage(), e);
						}
					}
				}
				// The close call is skipped when nothing matched. Editors are closed without
				// saving.
				if(!toBeClosed.isEmpty()) {
					page.closeEditors(toBeClosed.toArray(new IEditorReference[toBeClosed.size()]), false);
				}
			}
		};
		if(sync) {
			Display.getDefault().syncExec(command);
		} else {
			Display.getDefault().asyncExec(command);
		}
	}

}
