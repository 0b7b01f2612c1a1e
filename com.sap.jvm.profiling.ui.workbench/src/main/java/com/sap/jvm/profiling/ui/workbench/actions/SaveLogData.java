package com.sap.jvm.profiling.ui.workbench.actions;

import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.tracing.Trace;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * An action for showing a Open/Save dialog and saving the log.
 */
public class SaveLogData implements IWorkbenchWindowActionDelegate {

	/**
	 * {@inheritDoc}
	 */
	public void dispose() {
	}

	/**
	 * {@inheritDoc}
	 */
	public void init(IWorkbenchWindow window) {
	}

	/**
	 * {@inheritDoc}
	 */
	public void run(IAction action) {
		// Display.getCurrent() is only non-null on the UI thread, so this action must run there.
		Display display = Display.getCurrent();
	    FileDialog fileDialog = new FileDialog(display.getActiveShell(), SWT.SAVE);
		// The filter only limits what is listed; the user can still type any name, hence the
		// extension check below.
		fileDialog.setFilterExtensions(new String[] {"*.zip" }); //$NON-NLS-1$
		fileDialog.setFilterNames(new String [] {"*.zip (ZIP compressed file)"}); //$NON-NLS-1$

	    // Save the name that is chosen.  If a name is not chosen, just return.
	    String openedFile = fileDialog.open();

	    if(openedFile == null)
	      return;

	    // The check ignores case, so "log.ZIP" is kept as is, while "log" becomes "log.zip".
	    if (!openedFile.toLowerCase().endsWith(".zip")) { //$NON-NLS-1$
	    	openedFile = openedFile + ".zip"; //$NON-NLS-1$
	    }
	    // A write failure is only traced; the user gets no message.
	    try {
	    	ProfilingWorkbenchPlugin.getDefault().writeLogData(new File(openedFile));
	    } catch (IOException e) {
	    	Trace.error("Error during writing of the log data", e); //$NON-NLS-1$
	    }
	}

	/**
	 * {@inheritDoc}
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

}
