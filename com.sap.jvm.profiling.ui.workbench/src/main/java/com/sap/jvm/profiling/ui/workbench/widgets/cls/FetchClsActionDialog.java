/*
 * Provides the "Create Class Statistic" dialog, which adds a Force GC checkbox to the shared fetch
 * dialog and starts a class statistic dump once a profiling session exists. addControls must
 * create the checkbox before startButtonWasPressed or disableControls run. The checkbox state is
 * copied into a field when Start is pressed, so sessionEstablished can use the choice without
 * reading the widget.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.cls;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.RemoteController;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.widgets.vmexplorer.BoardAccessor;
import com.sap.jvm.profiling.ui.widgets.vmexplorer.CheckProfilingSessionsCallBack;
import com.sap.jvm.profiling.ui.workbench.widgets.util.ActionNotSupported;
import com.sap.jvm.profiling.ui.workbench.widgets.util.FetchActionDialogBase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class FetchClsActionDialog extends FetchActionDialogBase {
	private Button butGc;
	/**
	 * Defaults to true; this sets the checkbox's initial state and is the value used if Start
	 * never copies the selection.
	 */
	private boolean forceGc = true;

	public FetchClsActionDialog(Shell parent, String prfFile, BoardAccessor ba, CheckProfilingSessionsCallBack prfCallback) {
		super(parent, I18n._ts(TextType.XMIT, "Create Class Statistic"), "", prfFile, ba, prfCallback, ProfilingTraceType.CLASS_STATISTIC_TRACE, "profiling/classstatistic_trace_wiz.png", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	}
		
	@Override
	public boolean startButtonWasPressed() {
		forceGc = butGc.getSelection();
		return true;
	}
	
	@Override
	public void addControls(final Composite parent) {
		butGc = new Button(parent, SWT.CHECK);
		butGc.setText(I18n._s("Force GC")); //$NON-NLS-1$
		butGc.setSelection(forceGc);
		butGc.setToolTipText(I18n._s("If checked triggers a GC before the class statistic is created")); //$NON-NLS-1$
		butGc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}
	
	/**
	 * Starts the progress animation asynchronously on the UI thread, then triggers the dump with
	 * the saved GC choice. ActionNotSupported from an unsupported VM is passed on to the caller.
	 */
	@Override
	public void sessionEstablished(ProfilingSession session, Configuration configuration) throws ActionNotSupported {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				progressIndicator.beginAnimatedTask();
			}
		});
		CreateClsUiAction.executeAction((RemoteController) configuration.getController(), forceGc);
	}

	@Override
	public void disableControls() {
		butGc.setEnabled(false);
	}
}
