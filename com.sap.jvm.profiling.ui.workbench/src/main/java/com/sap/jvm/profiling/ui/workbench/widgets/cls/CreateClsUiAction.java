/*
 * Starts class statistic dumps on a remote VM by putting a dump action and flush actions into an
 * ActionSet. execute is the interactive path: it proposes a name, asks the user in a dialog,
 * remembers the chosen name as a preference and applies the actions through a shared instance.
 * executeAction is the unattended path: it checks that the VM supports the dump, uses a fixed name
 * and runs the actions through a ClassStatisticDumpListener that monitors them synchronously.
 * handleError reports failures in a warning dialog.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.cls;

import com.sap.jvm.profiling.controller.RemoteController;
import com.sap.jvm.profiling.controller.action.ActionFactory;
import com.sap.jvm.profiling.controller.action.ActionSet;
import com.sap.jvm.profiling.controller.model.cls.ClsModel;
import com.sap.jvm.profiling.controller.util.SnapshotNameSuggestor;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.widgets.dialogs.CreateClassStatisticsDialog;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.profiling.ui.workbench.widgets.util.ActionNotSupported;
import com.sap.jvm.profiling.ui.workbench.widgets.util.UiActionBase;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class CreateClsUiAction extends UiActionBase {

	/**
	 * Preference key shared by both paths; it holds the name last used for a snapshot.
	 */
	private static final String GENERATIONAL_CLASS_STATISTIC_NAME = "com.sap.jvm.profiling.ui.workbench.classStatisticSnapshotName";  //$NON-NLS-1$

	/**
	 * Single instance used by execute to apply actions, so that its handleError override is the
	 * one used.
	 */
	private static final CreateClsUiAction instance = new CreateClsUiAction();
	
	private CreateClsUiAction() {
	}

	/**
	 * Returns false only when the dialog is cancelled; otherwise it queues the actions and returns
	 * true.
	 */
	public static boolean execute(RemoteController controller) {

		ActionFactory actFactory = controller.getActionFactory();
		ActionSet actionSet = new ActionSet();

		IPreferenceStore store = ProfilingRuntime.getPreferenceStore();
		store.setDefault(GENERATIONAL_CLASS_STATISTIC_NAME, I18n._s("Class Statistic Snapshot"));  //$NON-NLS-1$

		String name = store.getString(GENERATIONAL_CLASS_STATISTIC_NAME);

		ClsModel model = controller.getModelController().getClassStatisticsModel();

		// Derives a proposed name from the stored name, a fallback base and the existing class
		// statistics model.
		SnapshotNameSuggestor suggestor = new SnapshotNameSuggestor(name, I18n._s("Class Statistic"), model); //$NON-NLS-1$

		CreateClassStatisticsDialog dlg = new CreateClassStatisticsDialog((Shell) null, suggestor.getName(), true);
		if (dlg.open() != Window.OK) {
			return false;
		}

		// If the entered name equals the stored preference, the suggestor's base name is stored;
		// any other entered name is stored as it was typed.
		if (dlg.getName().equals(name)) {
			store.setValue(GENERATIONAL_CLASS_STATISTIC_NAME, suggestor.getBaseName());
		} else {
			store.setValue(GENERATIONAL_CLASS_STATISTIC_NAME, dlg.getName());
		}
		actionSet.add(actFactory.getDumpClassStatisticAction(dlg.getName(), dlg.forceGc()));
		actionSet.add(actFactory.getFlushAction());
		actionSet.add(actFactory.getFlushAction());

		instance.applyActions(actionSet, controller, "Class Statistic Dump Action"); //$NON-NLS-1$
		return true;
	}

	/**
	 * Before any action is created, an unsupported VM causes an error dialog shown synchronously
	 * on the UI thread, followed by ActionNotSupported.
	 */
	public static boolean executeAction(RemoteController controller, boolean forceGC) throws ActionNotSupported {

		if (!controller.getReader().getSystemInfo().supportsClassStatisticDumps()) {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					MessageDialog.openError(
						ProfilingWorkbenchPlugin.getShell(),
						I18n._ts(TextType.XGRP, "Info"), //$NON-NLS-1$
						I18n._s("The VM doesn't support class statistic analysis.")); //$NON-NLS-1$
				}
			});
			throw new ActionNotSupported();
		}

		ActionFactory actFactory = controller.getActionFactory();
		ActionSet actionSet = new ActionSet();

		IPreferenceStore store = ProfilingRuntime.getPreferenceStore();
		store.setDefault(GENERATIONAL_CLASS_STATISTIC_NAME, I18n._s("Class Statistic Snapshot"));  //$NON-NLS-1$

		String clsName = I18n._s("Class Statistic Snapshot");
		boolean forceGc = forceGC;

		// This path overwrites the remembered name with the fixed default rather than keeping a
		// name chosen by the user.
		store.setValue(GENERATIONAL_CLASS_STATISTIC_NAME, clsName);

		ClassStatisticDumpListener listener = new ClassStatisticDumpListener(
				controller, new CreateClsUiAction());
		actionSet.add(actFactory.getDumpClassStatisticAction(clsName, forceGc));
		actionSet.add(actFactory.getFlushAction());

		// Applies the actions and monitors them synchronously through the listener, using a new
		// action instance as its error handler.
		listener.applyActionStartMonitoringSynchron(actionSet, "Fetch Class Statistic Dump"); //$NON-NLS-1$
		return true;
	}

	@Override
	protected void handleError(String errorMsg) {
		MessageDialog.openWarning(
			ProfilingWorkbenchPlugin.getShell(),
			I18n._ts(TextType.XGRP, "Invalid Configuration"), //$NON-NLS-1$
			I18n._s("The class statistic could not be triggered. The error message was: \"{0}\"", new Object[] { errorMsg }));
	}
}
