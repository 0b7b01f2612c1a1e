package com.sap.jvm.profiling.ui.workbench.widgets.thread;

import com.sap.jvm.profiling.controller.RemoteController;
import com.sap.jvm.profiling.controller.action.ActionFactory;
import com.sap.jvm.profiling.controller.action.ActionSet;
import com.sap.jvm.profiling.controller.model.thread.ThreadDumpModel;
import com.sap.jvm.profiling.controller.util.SnapshotNameSuggestor;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.widgets.dialogs.CreateThreadDumpDialog;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.profiling.ui.workbench.widgets.util.ActionNotSupported;
import com.sap.jvm.profiling.ui.workbench.widgets.util.FetchActionDialogBase;
import com.sap.jvm.profiling.ui.workbench.widgets.util.SetProgressInformation;
import com.sap.jvm.profiling.ui.workbench.widgets.util.UiActionBase;
import com.sap.jvm.tracing.Trace;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * This class is responsible for executing ThreadDump Actions through Gui
 * It uses SetProgressInformation element to update the Progress Dialog when
 * it is opened for fetching ThreadDumps
 * 
**/

public class ThreadDumpUiAction extends UiActionBase {
	
	private static final String  THREAD_DUMP_NAME   = "com.sap.jvm.profiling.ui.workbench.threadDumpSnapshotName";
	public static final String  THREAD_DUMP_NUMBER = "com.sap.jvm.profiling.ui.workbench.threadDumpNumberThreadDumps";
	public static final String  THREAD_DUMP_PERIOD = "com.sap.jvm.profiling.ui.workbench.threadDumpPeriodThreadDumps";
	public static final String  THREAD_DUMP_DELAY  = "com.sap.jvm.profiling.ui.workbench.threadDumpDelayThreadDumps";
	private static final ThreadDumpUiAction instance = new ThreadDumpUiAction();

	private ThreadDumpUiAction() {
		// only instantiated within this class
	}
	
	/**
	 * Execute the action to trigger a Thread dump.
	 * The parameters are obtained from the Preference Store
	 * @param controller The controller where the action will be executed
	 */
	public static boolean execute(final RemoteController controller) {
		final ActionFactory actFactory = controller.getActionFactory();
		
		final ActionSet actionSet = new ActionSet();
		IPreferenceStore store = ProfilingRuntime.getPreferenceStore();	
		// Each default is registered before its read, so a store without a saved value returns
		// these values: name "Thread Dump", 1 dump, period 10 * 1000 = 10000, delay 0.
		store.setDefault(ThreadDumpUiAction.THREAD_DUMP_NAME, I18n._s("Thread Dump"));
		String name = store.getString(ThreadDumpUiAction.THREAD_DUMP_NAME);
		store.setDefault(ThreadDumpUiAction.THREAD_DUMP_NUMBER, 1);
		int number = store.getInt(ThreadDumpUiAction.THREAD_DUMP_NUMBER);
		store.setDefault(ThreadDumpUiAction.THREAD_DUMP_PERIOD, 10*1000);
		long period = store.getLong(ThreadDumpUiAction.THREAD_DUMP_PERIOD);
		store.setDefault(ThreadDumpUiAction.THREAD_DUMP_DELAY, 0);
		long delay = store.getLong(ThreadDumpUiAction.THREAD_DUMP_DELAY);

		ThreadDumpModel model = controller.getModelController().getThreadDumpModel();
		SnapshotNameSuggestor suggestor = new SnapshotNameSuggestor(name,I18n._s("Thread Dumps Snapshot"), model);
		CreateThreadDumpDialog dlg = new CreateThreadDumpDialog((Shell) null, suggestor.getName(), number, period, delay);
		// On cancel nothing is saved and no action is queued.
		if (dlg.open() != Dialog.OK){
			return false;
		}

		// If the dialog returns the stored name unchanged, the suggestor's base name is saved;
		// otherwise the name the user typed is saved for next time.
		if (dlg.getSnapshotName().equals(name)) {
			store.setValue(ThreadDumpUiAction.THREAD_DUMP_NAME, suggestor.getBaseName());
		} else {
			store.setValue(ThreadDumpUiAction.THREAD_DUMP_NAME, dlg.getSnapshotName());
		}
		// The dialog's values become the defaults shown on the next call.
		store.setValue(ThreadDumpUiAction.THREAD_DUMP_NUMBER, dlg.getNumThreadDumps());
		store.setValue(ThreadDumpUiAction.THREAD_DUMP_PERIOD, dlg.getPeriodTime());
		store.setValue(ThreadDumpUiAction.THREAD_DUMP_DELAY, dlg.getDelayTime());

	
		// Both actions go into one set, so the dump action is queued before the flush action and
		// both are applied together.
		actionSet.add(actFactory.getThreadDumpAction(dlg.getSnapshotName(),dlg.getNumThreadDumps(),dlg.getPeriodTime(), dlg.getDelayTime()));
		actionSet.add(actFactory.getFlushAction());

		// Applied through the shared instance; the dialog has already been accepted at this point.
		instance.applyActions(actionSet, controller, "Thread Dump Action");

		return true;
	}
	
	/**
	 * Execute the action to trigger a Thread dump.
	 * 
	 * @param controller The controller where the action will be executed
	 * @param fetchActionDialog The actual Fetch dialog which executes the action
	 * @param number the number of thread dumps
	 * @param period the value for the period
	 * @param delay the value for the delay time 
	 * @param pIndicator which sets the information in the Progress Indicator
	 */
	public static boolean execute(final RemoteController controller,
			final FetchActionDialogBase fetchActionDialog,
			int number,
			long period, 
			long delay,
			SetProgressInformation pIndicator) throws ActionNotSupported {
		
		// syncExec blocks until the error dialog is closed, so the user sees the message before
		// ActionNotSupported propagates.
		if (!controller.getReader().getSystemInfo().supportsThreadDump()) {
			Display.getDefault().syncExec(new java.lang.Runnable() {
				public void run() {
					MessageDialog.openError(ProfilingWorkbenchPlugin.getShell(), I18n._ts(I18n.TextType.XGRP, "Info"), I18n._s("The VM doesn't support thread dump analysis."));
				}
			});
			throw new ActionNotSupported();
		}

		final ActionFactory actFactory = controller.getActionFactory();

		final ActionSet actionSet = new ActionSet();
		String name = I18n._s("Thread Dumps Snapshot");

		ThreadDumpModel model = controller.getModelController().getThreadDumpModel();
		SnapshotNameSuggestor suggestor = new SnapshotNameSuggestor(name,I18n._s("Thread Dumps Snapshot"), model);
		// The suggestor derives a name from the fixed base and the existing model.
		name = suggestor.getName();
	
		ThreadDumpEventHandlerListener listener = new ThreadDumpEventHandlerListener(controller, new ThreadDumpUiAction(), pIndicator, number, period);
		actionSet.add(actFactory.getThreadDumpAction(name,number,period, delay));
		actionSet.add(actFactory.getFlushAction());

		// Runs synchronously; the session check below only makes sense after this returns.
		listener.applyActionStartMonitoringSynchron(actionSet, "Thread Dump Action");
		

		// Warn User when the session is lost during execution
		if (listener.getIsSessionTerminatedUnexpected() && !fetchActionDialog.wasCancelButtonPressedInExecutionPhase()){
			Trace.error("Fetching Thread Dump(s) failed. Lost the connection during exection.");
			// asyncExec lets this method return true without waiting for the user to close the
			// error dialog.
			Display.getDefault().asyncExec(new java.lang.Runnable() { public void run() {
			MessageDialog.openError(ProfilingWorkbenchPlugin.getShell(),
					I18n._ts(I18n.TextType.XGRP, "Error"),
					I18n._s("Fetching Thread Dump(s) failed. Lost the connection during exection.")
			);
		}
	
		});
		}
		
		return true;
	}
	
	@Override
	protected void handleError(String errorMsg) {
		MessageDialog.openWarning(ProfilingWorkbenchPlugin.getShell(),
				I18n._ts(I18n.TextType.XGRP, "Invalid Configuration"),
				I18n._s("The thread dump(s) could not be triggered. The error message was: \"{0}\"", errorMsg)
		);
	}
	
}
