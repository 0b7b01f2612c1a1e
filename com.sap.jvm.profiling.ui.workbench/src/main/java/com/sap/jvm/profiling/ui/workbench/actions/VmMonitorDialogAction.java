/*
 * Command handler that opens the VM monitor dialog parented to the workbench plugin's shell; each
 * execution creates a new dialog and returns null.
 */
package com.sap.jvm.profiling.ui.workbench.actions;

import com.sap.jvm.profiling.ui.vmmonitor.dialog.VmMonitorDialog;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * An {@link AbstractHandler} for showing the {@link VmMonitorDialog}.
 */
public class VmMonitorDialogAction extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		VmMonitorDialog dlg = new VmMonitorDialog(ProfilingWorkbenchPlugin.getShell());
		dlg.open();
		return null;
	}
}
