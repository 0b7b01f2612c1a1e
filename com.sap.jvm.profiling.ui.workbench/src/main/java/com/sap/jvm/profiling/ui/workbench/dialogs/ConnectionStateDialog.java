/*
 * Shows a waiting dialog with a message and a cycling progress bar, offering only a Disconnect
 * button for a profiling target. A background ProgressAnimationThread advances the bar through
 * syncExec until it is aborted or the bar is disposed. Disconnect runs hardDisconnect on its own
 * thread while the UI thread keeps dispatching events, and the shared volatile busy flag makes
 * close refuse while it runs.
 */
package com.sap.jvm.profiling.ui.workbench.dialogs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.ui.widgets.configuration.ProfilingTarget;
import com.sap.jvm.profiling.ui.workbench.target.AbstractProfilingOnlineTarget;
import com.sap.jvm.tracing.Trace;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog for monitoring async disconnections.
 */
public class ConnectionStateDialog extends Dialog {

	private ProgressAnimationThread animation;
	private ProfilingTarget connectionTarget;
	private Label lblMessage;
	/**
	 * True only while the disconnect thread runs; read by the dispatch loop in okPressed and by
	 * close.
	 */
	private volatile boolean busy = false;

	/**
	 * This class is an animation thread for a progress bar
	 */
	private static class ProgressAnimationThread extends Thread {

		private ProgressBar bar;
		/**
		 * Volatile so a value written by abort on the UI thread is seen by the animation loop.
		 */
		private volatile boolean stop;

		public ProgressAnimationThread(ProgressBar bar) {
			this.bar = bar;
		}

		@Override
		public void run() {
			// One-element array so the anonymous Runnable can read the counter; from 0 it runs 3,
			// 6, …, 99, 102, then resets to 0 because 102 is at least 100.
			final int[] count = new int[1];
			count[0] = 0;
			while (!stop) {
				if (count[0] >= 100) {
					count[0] = 0;
				} else {
					count[0] += 3;
				}
				if (!bar.isDisposed()) {
					// syncExec waits for the UI thread, and disposal is checked again inside since
					// the bar can be disposed between the two checks.
					bar.getDisplay().syncExec(new Runnable() {

						public void run() {
							if (!bar.isDisposed()) {
								bar.setSelection(count[0]);
							}

						}
					});

					try {
						Thread.sleep(30);
					} catch (InterruptedException e) {
						// Ignore
					}
				} else {
					stop = true;
				}

			}
		}

		/**
		 * Only sets the flag; the loop stops after its current step.
		 */
		private void abort() {
			if (isAlive()) {
				stop = true;
			}
		}

	}

	public ConnectionStateDialog(Shell shell, ProfilingTarget connectionTarget) {
		super(shell);
		this.connectionTarget = connectionTarget;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(I18n._ts(TextType.XGRP, "Waiting...")); //$NON-NLS-1$
		// Covers closes that bypass cancelPressed and okPressed, so the animation thread still
		// ends.
		newShell.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				if (animation != null) {
					animation.abort();
				}
			}
		});

	}
	
	
	protected int getMinimumMessageWidth() {
		return convertHorizontalDLUsToPixels(300);
	}

	@Override
	protected void cancelPressed() {
		animation.abort();
		super.cancelPressed();
	}

	@Override
	protected void okPressed() {
		BusyIndicator.showWhile(getShell().getDisplay(), new Runnable() {

			public void run() {
				busy = true;
				// Any Throwable from hardDisconnect, including a failed cast for a target of
				// another type, is traced; finally clears busy and wakes the display so the loop
				// below exits.
				Thread asyncJob = new Thread(new Runnable() {

					public void run() {
						try {
							((AbstractProfilingOnlineTarget) connectionTarget).hardDisconnect();
						} catch (Throwable th) {
							Trace.error("Error on disconnect", th); //$NON-NLS-1$
						} finally {
							busy = false;
							if (getShell() != null) {
								getShell().getDisplay().wake();
							}
						}
					}
				});

				lblMessage.setText(I18n._ts(TextType.XFLD, "Disconnecting the profiler...")); //$NON-NLS-1$
				getShell().setEnabled(false);
				asyncJob.start();
				// Pumps events on the disabled shell until busy clears or the shell is gone,
				// sleeping when no event is pending.
				while (getShell() != null && busy && !getShell().isDisposed()) {
					if (!getShell().getDisplay().readAndDispatch()) {
						getShell().getDisplay().sleep();
					}
				}
			}
		});
		animation.abort();
		super.okPressed();
	}

	@Override
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		if (id == IDialogConstants.OK_ID) {
			Button butDisconnect = super.createButton(parent, id, I18n._ts(TextType.XBUT, "Disconnect"), false); //$NON-NLS-1$
			return butDisconnect;
		} else {
			return null;

		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite cmp = (Composite) super.createDialogArea(parent);
		Composite msgArea = new Composite(cmp, SWT.NONE);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.widthHint = getMinimumMessageWidth();
		msgArea.setLayoutData(data);
		msgArea.setLayout(new GridLayout());
		lblMessage = new Label(msgArea, SWT.WRAP);
		lblMessage.setText(I18n._ts(TextType.YMSG, "The profiling VM is requested for analysis reconfiguration. That could possibly take a long time.")); //$NON-NLS-1$
		lblMessage.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		ProgressBar bar = new ProgressBar(msgArea, SWT.SMOOTH);
		bar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		bar.setMinimum(0);
		bar.setMaximum(100);
		// Start the animation thread
		animation = new ProgressAnimationThread(bar);
		animation.start();
		return cmp;
	}

	@Override
	public boolean close() {
		if (!busy) {
			animation.abort();
			return super.close();
		}
		return false;
	}

	@Override
	protected Control createContents(Composite parent) {
		Control ctr = super.createContents(parent);
		// Starts as CANCEL so closing without pressing Disconnect reports cancel.
		setReturnCode(IDialogConstants.CANCEL_ID);
		getShell().setDefaultButton(null);
		getShell().setDefaultButton(null);
		return ctr;
	}

}
