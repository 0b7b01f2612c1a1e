package com.sap.jvm.profiling.ui.workbench.widgets.cls;

import com.sap.jvm.profiling.controller.RemoteController;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.ClassStatisticDumpEnd;
import com.sap.jvm.profiling.memory.event.ClassStatisticDumpStart;
import com.sap.jvm.profiling.memory.event.ClassStatisticEventHandler;
import com.sap.jvm.profiling.memory.event.OldGenClassStatistic;
import com.sap.jvm.profiling.memory.event.PermGenClassStatistic;
import com.sap.jvm.profiling.memory.event.YoungGenClassStatistic;
import com.sap.jvm.profiling.memory.response.ClassStatisticDumpResponse;
import com.sap.jvm.profiling.memory.response.DisableOldGenClassStatisticResponse;
import com.sap.jvm.profiling.memory.response.DisablePermGenClassStatisticResponse;
import com.sap.jvm.profiling.memory.response.DisableYoungGenClassStatisticResponse;
import com.sap.jvm.profiling.memory.response.DumpClassStatisticEndResponse;
import com.sap.jvm.profiling.memory.response.DumpClassStatisticStartResponse;
import com.sap.jvm.profiling.memory.response.EnableOldGenClassStatisticResponse;
import com.sap.jvm.profiling.memory.response.EnablePermGenClassStatisticResponse;
import com.sap.jvm.profiling.memory.response.EnableYoungGenClassStatisticResponse;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.profiling.ui.workbench.widgets.util.ActionEventHandlerListenerBase;
import com.sap.jvm.profiling.ui.workbench.widgets.util.UiActionBase;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Listener which waits for the class statistic dump to finish or to fail.
 * 
 */
class ClassStatisticDumpListener extends ActionEventHandlerListenerBase
	implements ClassStatisticEventHandler {
	
	final RemoteController remoteController;
	
	ClassStatisticDumpListener(RemoteController remoteController, UiActionBase quickButton) {
		super(remoteController, ProfilingTraceType.CLASS_STATISTIC_TRACE, quickButton, false);
		this.remoteController = remoteController;
		// Registers for class statistic events as soon as the listener exists. It stays registered
		// until release() runs on dump end, on a failed dump response or on unexpected session
		// termination.
		this.remoteController.getProfilingSession().getReader().registerClassStatisticEventHandler(this);
	}
	
	/**
	 * Single exit path for all three endings. After this the reader delivers no further class
	 * statistic events to this listener.
	 */
	private void release() {
		this.remoteController.getProfilingSession().getReader().unregisterClassStatisticEventHandler(this);
	}
	
	@Override
	protected void sessionTerminatedUnexpected() {
		release();
	}

	/**
	 * The dump end is the only success signal. The trace is marked complete first, then the
	 * listener detaches, so it handles at most one dump.
	 */
	public void handle(ClassStatisticDumpEnd eventClsDE) {
		traceCompleted();
		release();
	}

    public void handle(DumpClassStatisticEndResponse response) {
        // nothing to do
	}
    public void handle(EnableOldGenClassStatisticResponse response) {
        // nothing to do
	}
    public void handle(DisableOldGenClassStatisticResponse response) {
        // nothing to do
    }
	public void handle(EnableYoungGenClassStatisticResponse response) {
		// nothing to do
	}
	public void handle(DisableYoungGenClassStatisticResponse response) {
		// nothing to do
	}
	public void handle(EnablePermGenClassStatisticResponse response) {
		// nothing to do
	}
	public void handle(DisablePermGenClassStatisticResponse response) {
		// nothing to do
	}
	public void handle(OldGenClassStatistic eventClsOG) {
		// we don't process old gen class statistic in this listener
	}
	public void handle(PermGenClassStatistic eventClsPG) {
		// we don't process perm gen class statistic in this listener	
	}
	public void handle(YoungGenClassStatistic eventClsYG) {
		// we don't process young gen class statistic in this listener
	}
	public void handle(ClassStatisticDumpStart eventClsDS) {
		// we are not interested in the start of a class statistic dump
	}
	public void handle(DumpClassStatisticStartResponse eventResp) {
		// we are not interested in the start of the dump
	}
	/**
	 * A successful response does nothing here; cleanup waits for ClassStatisticDumpEnd. A failed
	 * response never gets an end event, so release must happen here.
	 */
	public void handle(final ClassStatisticDumpResponse eventR) {
		checkResponce(eventR);
		if(!eventR.isSuccess()) {
			// SWT dialogs must be opened on the UI thread. asyncExec queues the dialog there and
			// returns at once, so release() runs before the dialog appears.
			Display.getDefault().asyncExec(
					new Runnable(){
				public void run() {
					MessageDialog.openError(ProfilingWorkbenchPlugin.getShell(), 
							I18n._ts(I18n.TextType.XGRP, "Error"),
							I18n._s("Fetching class statistic failed. Probably the VM " +
									"doesn't support fetching class statistics."));
			}});
			release();
		}
	}
}
