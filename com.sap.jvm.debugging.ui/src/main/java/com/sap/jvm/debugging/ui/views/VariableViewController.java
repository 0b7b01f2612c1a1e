/*
 * Keeps the debugger backend in step with the Eclipse variables view by turning view and
 * preference state into backend packets. The sent state covers the filter flags for statics,
 * constants, logical structures and return values, the logical structure definitions, the detail
 * formatters, and selection and collapse events. The constructor registers listeners and pushes
 * the initial state, and viewOpened and viewClosed attach to and detach from the tree viewer as it
 * comes and goes. dispose unregisters everything on the UI thread. Selections are debounced
 * through a timer shared with DebuggingViewsController, and its monitor guards the pending task.
 */
package com.sap.jvm.debugging.ui.views;

import com.sap.jvm.debugging.controller.packets.variables.AddDetailFormattersPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.AddLogicalStructuresPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableFilterPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.RemoveDetailFormattersPacketImpl;
import com.sap.jvm.debugging.controller.packets.variables.RemoveLogicalStructuresPacketImpl;
import com.sap.jvm.debugging.presentation.LogicalStructureDefinition;
import com.sap.jvm.debugging.ui.actions.ReturnValuesOptionAction;
import com.sap.jvm.debugging.ui.detailformatter.DetailFormatterManager;
import com.sap.jvm.debugging.ui.model.IThreadsStateModel;
import com.sap.jvm.debugging.ui.model.IVariableImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.internal.ui.viewers.model.provisional.TreeModelViewer;
import org.eclipse.debug.internal.ui.views.variables.VariablesView;
import org.eclipse.jdt.debug.ui.IJavaDebugUIConstants;
import org.eclipse.jdt.internal.debug.core.logicalstructures.IJavaStructuresListener;
import org.eclipse.jdt.internal.debug.core.logicalstructures.JavaLogicalStructure;
import org.eclipse.jdt.internal.debug.core.logicalstructures.JavaLogicalStructures;
import org.eclipse.jdt.internal.debug.ui.IJDIPreferencesConstants;
import org.eclipse.jdt.internal.debug.ui.JDIDebugUIPlugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;

/**
 * Controlls the values displayed in the java variable view. Sends Commands to the backend, when neccessary and 
 * updates the view, to show the variables in the desired format.
 *
 */
public class VariableViewController implements ITreeViewerListener, DebuggingViewsController.ViewCycleListener,
		ISelectionChangedListener, IPropertyChangeListener, IJavaStructuresListener,
		DetailFormatterManager.DetailsFormattersListener {

	private IThreadsStateModel threadModel;
	private boolean showStatics = false;
	private boolean showConstants = false;
	private boolean showLogicalStructures = false;
	private final String showStaticsPreference;
	private final String showConstantsPreference;
	private final String showQualifiedNamesPreference;
	/**
	 * Definitions most recently sent to the backend. logicalStructuresChanged compares it with the
	 * new set to find class names whose structures must be removed.
	 */
	private List<LogicalStructureDefinition> lstCache = new ArrayList<LogicalStructureDefinition>();
	/**
	 * Last selection that led to a scheduled selection command, so that repeating an equal
	 * selection sends nothing.
	 */
	private StructuredSelection lastSelection;
	/**
	 * Pending delayed selection command, or null. It is read and written only while holding the
	 * shared selection timer's monitor.
	 */
	private VariableSlectionTask selectionTask;

	/**
	 * Timer task that sends one selection to the backend after the debounce delay, then clears the
	 * pending reference.
	 */
	private class VariableSlectionTask extends TimerTask {

		IVariableImpl var;
		IVariableImpl[] vars;

		public VariableSlectionTask(IVariableImpl var, IVariableImpl[] vars) {
			this.var = var;
			this.vars = vars;
		}

		@Override
		public void run() {
			threadModel.getDebugTarget().selectVariable(var.getThreadId(), var.getFrameDepth(), true, vars);
			// Takes the same lock that sendVariableSelectionCommand uses when it replaces the
			// task.
			synchronized (DebuggingViewsController.getSelectionTimer()) {
				selectionTask = null;
			}
		}
	}

	public VariableViewController(IThreadsStateModel threadModel) {
		this.threadModel = threadModel;
		DebuggingViewsController.getInstance().registerVariableViewCycleListener(this);
		// Runs before the structures listener is added, while lstCache is still empty, so no
		// remove packet is sent and every current definition is added. threadModel must already be
		// set because the method sends packets.
		logicalStructuresChanged();
		JavaLogicalStructures.addStructuresListener(this);
		DetailFormatterManager.getDefault().addFormattersListener(this);

		// Pushes all formatters that are enabled at startup; later changes arrive through the
		// formatter listener callbacks.
		Map<String, String> detailFormatters = DetailFormatterManager.getDefault().getEnabledDetalFormatters();
		threadModel.getDebugTarget().sendBackendCommand(new AddDetailFormattersPacketImpl(detailFormatters));

		// Preference keys are the variables view prefix plus the JDT key, and propertyChange
		// matches incoming events against them.
		this.showConstantsPreference = "org.eclipse.debug.ui.VariableView." + IJDIPreferencesConstants.PREF_SHOW_CONSTANTS; //$NON-NLS-1$
		this.showStaticsPreference = "org.eclipse.debug.ui.VariableView." + IJavaDebugUIConstants.PLUGIN_ID + ".show_static_variables"; //$NON-NLS-1$ //$NON-NLS-2$
		this.showQualifiedNamesPreference = "org.eclipse.debug.ui.VariableView." + IJDIPreferencesConstants.PREF_SHOW_QUALIFIED_NAMES; //$NON-NLS-1$
		IPreferenceStore preferenceStore = JDIDebugUIPlugin.getDefault().getPreferenceStore();
		showConstants = preferenceStore.getBoolean(showConstantsPreference);
		showStatics = preferenceStore.getBoolean(showStaticsPreference);
		// showLogicalStructures is still false here; viewOpened syncs it with the view and resends
		// only if it differs.
		sendFilterPacket();
		boolean qualifiedNames = preferenceStore.getBoolean(showQualifiedNamesPreference);
		IVariableImpl.showQualifiedNamesForLocals(qualifiedNames);
		// Registered after the initial values are read, so only later changes reach
		// propertyChange.
		preferenceStore.addPropertyChangeListener(this);
	}

	public void dispose() {
		// Unregistration is deferred to the UI thread because the viewer and presentation context
		// belong to it.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				DebuggingViewsController.getInstance().removeCycleListener(VariableViewController.this);
				JavaLogicalStructures.removeStructuresListener(VariableViewController.this);
				DetailFormatterManager.getDefault().removeFormattersListener(VariableViewController.this);

				TreeViewer viewer = DebuggingViewsController.getVariableViewer();
				// The viewer is null when the variables view is not open, and then only the
				// preference listener is left to remove.
				if (viewer != null) {
					viewer.removeSelectionChangedListener(VariableViewController.this);
					viewer.removeTreeListener(VariableViewController.this);
					((TreeModelViewer) viewer).getPresentationContext().removePropertyChangeListener(
							VariableViewController.this);
				}
				JDIDebugUIPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(
						VariableViewController.this);
			}
		});
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		StructuredSelection selection = (StructuredSelection) event.getSelection();
		// Ignores selections made while the controller blocks the listener, empty selections, and
		// selections whose first element is not a variable of this model.
		if (DebuggingViewsController.getInstance().isSelectionListenerBlocked() || selection.isEmpty()
				|| !(selection.getFirstElement() instanceof IVariableImpl)) {
			return;
		}
		// Copies every selected element so the backend receives the full multi-selection, while
		// var is the first of them.
		IVariableImpl[] vars = new IVariableImpl[selection.size()];
		Iterator it = selection.iterator();
		int i = 0;
		while (it.hasNext()) {
			vars[i++] = (IVariableImpl) it.next();
		}
		IVariableImpl var = (IVariableImpl) ((StructuredSelection) event.getSelection()).getFirstElement();
		// Several controllers can listen to the same view, so only variables of this controller's
		// debug target are forwarded.
		if (var.getDebugTarget() == threadModel.getDebugTarget()) {
			if (lastSelection != null && lastSelection.equals(selection)) {
				return;
			}
			// Updated only when a command is scheduled, so a selection from another target does
			// not reset it.
			lastSelection = selection;
			sendVariableSelectionCommand(var, vars);
		}
	}

	@Override
	public void treeExpanded(TreeExpansionEvent event) {
		// not necessary
	}

	@Override
	public void treeCollapsed(TreeExpansionEvent event) {
		// Only collapses are reported; the false flag tells the backend the variable is no longer
		// expanded.
		if (event.getElement() instanceof IVariableImpl) {
			IVariableImpl var = (IVariableImpl) event.getElement();
			if (var.getDebugTarget() == threadModel.getDebugTarget()) {
				threadModel.getDebugTarget().expandVariable(var.getThreadId(), var.getFrameDepth(), false, var);
			}
		}
	}

	@Override
	public void viewOpened(final TreeViewer viewer) {
		viewer.addTreeListener(this);
		viewer.addSelectionChangedListener(this);
		((TreeModelViewer) viewer).getPresentationContext().removePropertyChangeListener(this);
		((TreeModelViewer) viewer).getPresentationContext().addPropertyChangeListener(this);

		VariablesView widget = DebuggingViewsController.getVariablesView();
		if (widget != null) {
			// A packet is resent only when the view's logical structure toggle differs from the
			// cached flag.
			boolean changed = showLogicalStructures != widget.isShowLogicalStructure(); 
			showLogicalStructures = widget.isShowLogicalStructure();
			if (changed) {
				sendFilterPacket();
			}
		}
	}

	@Override
	public void viewClosed(final TreeViewer viewer) {
		viewer.removeTreeListener(this);
		viewer.removeSelectionChangedListener(this);
		((TreeModelViewer) viewer).getPresentationContext().removePropertyChangeListener(this);
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Events come from the presentation context and from the preference store, so each branch
		// matches its own key.
		if (event.getProperty().equals("PRESENTATION_SHOW_LOGICAL_STRUCTURES")) { //$NON-NLS-1$
			IPresentationContext ctx = (IPresentationContext) event.getSource();
			// The new value is read from the context itself instead of from the event.
			showLogicalStructures = (Boolean) ctx.getProperty("PRESENTATION_SHOW_LOGICAL_STRUCTURES"); //$NON-NLS-1$
			sendFilterPacket();
		}
		else if (showConstantsPreference.equals(event.getProperty())) {
			showConstants = (Boolean)event.getNewValue();
			sendFilterPacket();
		}
		else if (showStaticsPreference.equals(event.getProperty())) {
			showStatics = (Boolean)event.getNewValue();
			sendFilterPacket();
		}
		else if (showQualifiedNamesPreference.equals(event.getProperty())) {
			// Qualified names only change how locals are labelled, so no packet is sent.
			IVariableImpl.showQualifiedNamesForLocals((Boolean)event.getNewValue());
		}
	}

	public void sendFilterPacket() {
		// Built from the current flags and from return value options read fresh on every call, so
		// each packet carries the complete filter state.
		LocalVariableFilterPacketImpl impl = new LocalVariableFilterPacketImpl(showStatics, showConstants, true,
				showLogicalStructures, ReturnValuesOptionAction.showReturnValuesInVariables(),
				ReturnValuesOptionAction.ignoreReturnValuesStoredInLocalVars(),
				ReturnValuesOptionAction.ignoreReturnValuesUsedAsParameters(),
				ReturnValuesOptionAction.ignoreReturnValuesUsedAsReceiver(),
				ReturnValuesOptionAction.getRegexpsForMethodsToIgnore());
		threadModel.getDebugTarget().sendBackendCommand(impl);
	}

	@Override
	public void logicalStructuresChanged() {
		// Returns null instead of an empty list when no structure qualifies.
		List<LogicalStructureDefinition> defs = getLogicalStructures();
		// no structures defined at all
		if (defs == null) {
			// With an empty list every cached definition counts as removed.
			defs = new ArrayList<LogicalStructureDefinition>();
		}

		// Example: cache holds A and B, new definitions are B and C. A is not found and goes into
		// the remove packet, then B and C are both sent in the add packet.
		List<String> toBeRemoved = new ArrayList<String>();
		Iterator<LogicalStructureDefinition> itCache = lstCache.iterator();
		while (itCache.hasNext()) {
			LogicalStructureDefinition cachedDef = itCache.next();

			boolean found = false;
			for (LogicalStructureDefinition def : defs) {
				if (def.getClassName().equals(cachedDef.getClassName())) {
					found = true;
					break;
				}
			}
			if (!found) {
				toBeRemoved.add(cachedDef.getClassName());
				// Removing from the old list is harmless because lstCache is replaced by defs just
				// below.
				itCache.remove();
			}
		}
		lstCache = defs;

		if (!toBeRemoved.isEmpty()) {
			RemoveLogicalStructuresPacketImpl command = new RemoveLogicalStructuresPacketImpl(
					toBeRemoved.toArray(new String[toBeRemoved.size()]));
			threadModel.getDebugTarget().sendBackendCommand(command);
		}
		
		// Every current definition is sent again, not only new ones, and the packet goes out even
		// when defs is empty.
		AddLogicalStructuresPacketImpl command = new AddLogicalStructuresPacketImpl(defs.toArray(new LogicalStructureDefinition[defs.size()]));
		threadModel.getDebugTarget().sendBackendCommand(command);
	}

	private List<LogicalStructureDefinition> getLogicalStructures() {
		List<LogicalStructureDefinition> result = new ArrayList<LogicalStructureDefinition>();
		for (JavaLogicalStructure struct : JavaLogicalStructures.getJavaLogicalStructures()) {
			// A structure with a single value expression becomes one entry with one expression and
			// no variable names.
			if (struct.getValue() != null) {
				result.add(new LogicalStructureDefinition(struct.getQualifiedTypeName(), true, new String[] { "" }, //$NON-NLS-1$
						new String[] { struct.getValue() }));
			}
			else if (struct.getVariables().length > 0) {
				// Each row of getVariables holds a name at index 0 and its expression at index 1,
				// and they are split into parallel arrays.
				String[] names = new String[struct.getVariables().length];
				String[] expressions = new String[struct.getVariables().length];
				for (int i = 0; i < names.length; i++) {
					names[i] = struct.getVariables()[i][0];
					expressions[i] = struct.getVariables()[i][1];
				}
				result.add(new LogicalStructureDefinition(struct.getQualifiedTypeName(), true, names, expressions));
			}
		}
		// Structures with neither a value nor variables are skipped, and an all-skipped result
		// yields null.
		return result.isEmpty() ? null : result;
	}

	@Override
	public void formatterAdded(String type, String snippet, boolean enabled) {
		// Disabled formatters are not sent, matching the initial push, which includes only enabled
		// ones.
		if (!enabled) {
			return;
		}
		AddDetailFormattersPacketImpl command = new AddDetailFormattersPacketImpl(new String[] { type },
				new String[] { snippet });
		threadModel.getDebugTarget().sendBackendCommand(command);
	}

	@Override
	public void formatterRemoved(String type, String snippet) {
		// The backend removes by type name alone, so the snippet is not passed.
		RemoveDetailFormattersPacketImpl impl = new RemoveDetailFormattersPacketImpl(new String[] { type });
		threadModel.getDebugTarget().sendBackendCommand(impl);
	}

	@Override
	public void formatterChanged(String type, String snippet, boolean enabled) {
		// Enabling sends the type with its current snippet; disabling removes the type from the
		// backend.
		if (enabled) {
			AddDetailFormattersPacketImpl command = new AddDetailFormattersPacketImpl(new String[] { type },
					new String[] { snippet });
			threadModel.getDebugTarget().sendBackendCommand(command);
		}
		else {
			RemoveDetailFormattersPacketImpl impl = new RemoveDetailFormattersPacketImpl(new String[] { type });
			threadModel.getDebugTarget().sendBackendCommand(impl);
		}
	}

	private void sendVariableSelectionCommand(IVariableImpl var, IVariableImpl[] vars) {
		Timer timer = DebuggingViewsController.getSelectionTimer();
		// Debounce: each new selection cancels the pending task and schedules a fresh one 250 ms
		// later. Example: select A, then B 100 ms later; A's task is cancelled and B is sent at
		// about 350 ms.
		synchronized (timer) {
			if (selectionTask != null) {
				selectionTask.cancel();
			}
			selectionTask = new VariableSlectionTask(var, vars);
			timer.schedule(selectionTask, 250);
		}
	}

}
