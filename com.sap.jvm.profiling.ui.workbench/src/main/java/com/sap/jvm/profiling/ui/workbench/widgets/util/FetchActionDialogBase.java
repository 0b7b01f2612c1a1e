/*
 * A dialog that asks for a session name, connects to the process chosen through the board accessor
 * and runs a subclass-defined action once the matching profiling session appears. Pressing Start
 * locks the inputs, registers the dialog as a session listener and, on a worker thread, starts the
 * progress animation and calls startAction, which connects on the UI thread. When sessionAdded
 * sees a connected configuration with the same host and PID, it stores it, re-enables Cancel and
 * calls sessionEstablished on another thread, then disconnects, closes the dialog and may remove
 * the session. Cancelling after that point tries to disable and flush the first trace of this
 * dialog's type before disconnecting, and close unregisters the listener.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.util;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.RemoteController;
import com.sap.jvm.profiling.controller.action.ActionSet;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceSet;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.widgets.dialogs.WorkbenchTitleAreaDialog;
import com.sap.jvm.profiling.ui.widgets.vmexplorer.BoardAccessor;
import com.sap.jvm.profiling.ui.widgets.vmexplorer.CheckProfilingSessionsCallBack;
import com.sap.jvm.profiling.ui.widgets.vmexplorer.ConnectionHelper;
import com.sap.jvm.profiling.ui.widgets.vmexplorer.StartDebuggingVariants;
import com.sap.jvm.profiling.ui.workbench.ProfilingSessionListener;
import com.sap.jvm.profiling.ui.workbench.ProfilingSessionManager;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;

import java.io.IOException;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressIndicator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public abstract class FetchActionDialogBase extends WorkbenchTitleAreaDialog implements ProfilingSessionListener, SetProgressInformation {

	protected Button cancelButton;
	protected Button startButton;
	final String title;
	private Text txtName;
	/**
	 * Starts as the proposed name and, once the text field is edited, holds its trimmed text; this
	 * is the name passed to startAction.
	 */
	private String sessionFileName;

	/** The boardAccessor providing the PID for the action. */
	protected final BoardAccessor boardAccessor;

	/**
	 * The callback handling potential resident profiling sessions caused by
	 * not terminated sessions.
	 */
	protected final CheckProfilingSessionsCallBack prfSessionCallback;

	/** Remove profiling session after action is performed. */
	final boolean removeSession;

	/** Flag to terminate progress bar. */
	volatile Boolean terminateProgress = false;

	/**
	 * The configuration which will be filled when the session has been
	 * established.
	 */
	private volatile Configuration theConfiguration;

	/** Flag indicating that actions is started. */
	private boolean inExecutionPhase;

	/** Flag indicating that "cancel" button was pressed. */
	private boolean cancelButtonPressedInExecutionPhase;

	/** The icon to be used, e.g. obtain code. */
	final String iconToBeUsed;

	/**
	 * doCancel uses this type to pick which trace to disable and flush.
	 */
	private final ProfilingTraceType traceTyp;

	private final String message;

	protected ProgressIndicator progressIndicator;

	/**
	 * Returns the id of the start button in the button bar.
	 */
	public int getStartButtonId() {
		// Both createStartButton and the name field's modify listener look the button up by this
		// id, so the two stay in step if a subclass overrides it.
		return 11;
	}

	/** Creates the dialog frame. */
	public FetchActionDialogBase(Shell parent, String tit, String message, String fileNameProposal, BoardAccessor ba, CheckProfilingSessionsCallBack prfCallback,
			ProfilingTraceType traceTyp, String iconToBeUsed, boolean removeSession) {
		super(parent);
		this.title = tit;
		this.boardAccessor = ba;
		this.prfSessionCallback = prfCallback;
		this.sessionFileName = fileNameProposal;
		this.removeSession = removeSession;
		this.theConfiguration = null;
		this.inExecutionPhase = false;
		this.cancelButtonPressedInExecutionPhase = false;
		this.traceTyp = traceTyp;
		this.iconToBeUsed = iconToBeUsed;
		this.message = message;
	}

	public abstract boolean startButtonWasPressed();

	/**
	 * Closing the shell takes the same path as the Cancel button, so once a session configuration
	 * is known it is torn down, not just left open.
	 */
	protected void handleShellCloseEvent() {
		doCancel();
	}

	/**
	 * THread-synchrone call of ConnectionHelper .connect with an asynchron part for UI handling. This method is responsible to start an action, e.g. request a dump.
	 * 
	 * @param displayName
	 *            String to be displayed in any dialog
	 */
	public void startAction(final String displayName) {
		// syncExec runs connect on the UI thread and blocks the caller until it returns; the
		// start-button thread checks theConfiguration right after this method, so a null there
		// counts as a failed connection.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				ConnectionHelper.connect(boardAccessor, displayName, false, prfSessionCallback, StartDebuggingVariants.NONE, true);
			}
		});
		inExecutionPhase = true;
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		getShell().setText(title);

		Composite control = new Composite((Composite) super.createDialogArea(parent), SWT.NONE);
		control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		setTitle(title);
		setTitleImage(ProfilingIconsPlugin.getImage(iconToBeUsed));
		if (message.equals(""))
			setMessage(I18n._s("Specify a session name..."));
		else
			setMessage(message);

		control.setLayout(new GridLayout(2, false));

		// An empty label spanning both grid columns acts as a spacer row above the name field.
		Label lblName = new Label(control, SWT.NONE);
		lblName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		lblName = new Label(control, SWT.NONE);
		lblName.setText(I18n._s("Session name:"));
		lblName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

		txtName = new Text(control, SWT.BORDER);
		txtName.setText(this.sessionFileName);
		txtName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		txtName.selectAll();
		// A blank or whitespace-only name disables Start; the stored name is trimmed, so "  heap1
		// " is kept as "heap1".
		txtName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				getButton(getStartButtonId()).setEnabled(txtName.getText().trim().length() != 0);
				sessionFileName = txtName.getText().trim();
			}
		});

		// Empty filler for the first column of the next row, so the controls added by the subclass
		// start in the grid after it.
		lblName = new Label(control, SWT.NONE);
		lblName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

		addControls(control);

		// The indicator spans both columns and is nine vertical dialog units high.
		progressIndicator = new ProgressIndicator(control);
		GridData gd = new org.eclipse.swt.layout.GridData();
		gd.heightHint = convertVerticalDLUsToPixels(9);
		gd.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = 2;
		progressIndicator.setLayoutData(gd);

		return control;
	}

	public abstract void addControls(Composite parent);

	public abstract void disableControls();

	public abstract void sessionEstablished(ProfilingSession profilingSession, Configuration configuration) throws ActionNotSupported;

	protected void createButtonsForButtonBar(Composite parent) {
		// Start is created first and is the default button, per the last argument of createButton.
		createStartButton(parent);
		createCancelButton(parent);
	}

	private void doCancel() {
		this.cancelButton.setEnabled(false);
		// The return code is CANCEL_ID on both branches; full teardown happens only after
		// startAction returned and sessionAdded stored a matching configuration, otherwise the
		// dialog simply closes.
		this.setReturnCode(IDialogConstants.CANCEL_ID);
		if (inExecutionPhase && this.theConfiguration != null) {
			RemoteController controller = (RemoteController) this.theConfiguration.getController();
			ActionSet actionSet = new ActionSet();
			// disable and flush the collected data
			if (theConfiguration.getProfilingTarget() != null && theConfiguration.getProfilingTarget().getProfilingTraceSet() != null) {
				ProfilingTraceSet traces = theConfiguration.getProfilingTarget().getProfilingTraceSet();
				// Only the first trace whose type equals this dialog's trace type gets a disable
				// and a flush action; the break stops the loop after it.
				for (int i = 0; i < traces.size(); ++i) {
					if (traces.get(i).getType() == traceTyp) {
						actionSet.add(controller.getActionFactory().getDisableAction(traces.get(i)));
						actionSet.add(controller.getActionFactory().getFlushAction());
						try {
							controller.applyActions(actionSet);
						} catch (UnsupportedOperationException e) {
							// ignore exception. Just ensures that no action will be sent to VM
							// if not supported
						}
						break;
					}
				}
			}
			try {
				// A fixed one-second wait between applying the disable and flush actions and
				// disconnecting.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			// Set before the disconnect, so wasCancelButtonPressedInExecutionPhase reports true
			// even if disconnect throws.
			cancelButtonPressedInExecutionPhase = true;
			try {
				((RemoteController) this.theConfiguration.getController()).disconnect(false);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The configuration is dropped only when the dialog was built with removeSession set.
			if (removeSession) {
				ProfilingRuntime.getRuntime().getProfilingConfigurationManager().removeConfiguration(theConfiguration);
			}
			this.close();
		} else {
			this.close();
		}
	}

	protected void createCancelButton(Composite parent) {
		this.cancelButton = createButton(parent, 6, IDialogConstants.CANCEL_LABEL, false);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// These two steps repeat what doCancel itself does first.
				cancelButton.setEnabled(false);
				setReturnCode(IDialogConstants.CANCEL_ID);
				doCancel();
			}
		});
	}

	public ProgressIndicator getProgressIndicator() {
		return this.progressIndicator;
	}

	public void setInfoMessage(final String message) {
		// Callers may be worker threads, so the update is posted to the UI thread; the disposed
		// check skips it once the dialog's controls are gone.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (!progressIndicator.isDisposed()) {
					setMessage(message);
				}
			}
		});
	}

	/** Returns <code>true</code> if "cancel" button was pressed. */
	public boolean wasCancelButtonPressedInExecutionPhase() {
		return cancelButtonPressedInExecutionPhase;
	}

	@Override
	public boolean close() {
		// Every close path, whether cancel, error or completion, unregisters the listener here, so
		// sessionAdded is no longer called for this dialog afterwards.
		terminateProgress = true;
		ProfilingSessionManager.get().removeProfilingSessionListener(this);
		return super.close();
	}

	protected void createStartButton(Composite parent) {
		final FetchActionDialogBase ownDialog = this;
		this.startButton = createButton(parent, getStartButtonId(), I18n._ts(I18n.TextType.XBUT, "Start"), true);
		startButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// The subclass can veto the start by returning false; nothing is disabled then and
				// the dialog stays editable.
				if (!startButtonWasPressed()) {
					return;
				}
				disableControls();
				txtName.setEnabled(false);
				cancelButton.setEnabled(false);
				startButton.setEnabled(false);
				txtName.setEditable(false);
				// Registering before startAction runs lets sessionAdded see the session that the
				// connect creates.
				ProfilingSessionManager.get().addProfilingSessionListener(ownDialog);
				// The connect and the wait for it run off the UI thread; each UI update goes back
				// through syncExec.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								progressIndicator.beginAnimatedTask();
								setMessage(I18n._s("Establishing profiling session ..."));
							}
						});
						startAction(sessionFileName);
						// If no matching configuration was stored by the time connect returned, an
						// error box is shown and the dialog closes.
						if (theConfiguration == null) {
							// something went wrong. profiling session could not be established
							Display.getDefault().syncExec(new Runnable() {
								public void run() {
									String message = "Unable to establish a session to the selected process. Please check the error log.";
									MessageDialog.openError(null, I18n._s("Cancel {0}?", title), message);
									close();
								}
							});
						}
					}
				}).start();
			}
		});
	}

	/**
	 * Returns the name that was entered.
	 * 
	 * @return the name that was entered
	 */
	public String getSessionName() {
		return this.sessionFileName;
	}

	public int show() {
		// When the target already has one or more profiling sessions the user must confirm;
		// declining returns -1 without opening, otherwise the result of open is returned.
		if (this.boardAccessor.isProfiling() > 0) {
			if (!MessageDialog.openQuestion(null, I18n._ts(I18n.TextType.XGRP, "Start An Additional Profiling Session ?"), I18n._ts(I18n.TextType.YMSG,
					"Are you sure you want to start an additional profiling session? "
							+ "Starting an additional profiling session could acffect the VM performance and/or the results of the already running profiling session(s).")))
				return -1;
		}
		return super.open();
	}

	// dummy implementations for session manager
	public void sessionAdding(ProfilingSession profilingSession, Configuration configuration, boolean restored) {
	}

	public void sessionUpdated(ProfilingSession session, Configuration configuration, int initializedState) {
	}

	public void sessionAdded(final ProfilingSession ses, final Configuration conf, boolean restored) {
		// Only a connected configuration whose host name and PID both equal the board accessor's
		// is handled; sessions for other processes are ignored.
		if (conf.isConnected() && this.boardAccessor.getHostName().equals(conf.getProfilingSession().getSystemInfo().getHostName())
				&& this.boardAccessor.getPid() == conf.getProfilingSession().getSystemInfo().getPid()) {
			// PID match
			setInfoMessage(I18n._s("Profiling Session established ... "));
			// Once stored, doCancel can tear the session down and the start-button thread no
			// longer treats the connect as failed; the field is volatile because other threads
			// read it.
			theConfiguration = conf;
			// Cancel was disabled when Start was pressed; it is re-enabled on the UI thread now
			// that there is a session to cancel.
			cancelButton.getDisplay().asyncExec(new Runnable() {
				public void run() {
					cancelButton.setEnabled(true);
				}
			});
			// The action runs on its own thread, so this listener call returns without waiting for
			// it.
			Thread sessionEstablishedThread = new Thread(new Runnable() {
				@Override
				public void run() {
					boolean actionSupported = true;
					try {
						setInfoMessage(I18n._s("Execute action ... "));
						sessionEstablished(ses, conf);
					} catch (ActionNotSupported e) {
						// An unsupported action still leads to disconnect and close, and then the
						// session and configuration are removed even when removeSession is false.
						actionSupported = false;
					}
					try {
						((RemoteController) theConfiguration.getController()).disconnect(true);
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								close();
							}
						});
						// Removal happens after the dialog has closed, first from the workbench
						// session manager, then from the configuration manager.
						if (actionSupported == false || removeSession) {
							ProfilingWorkbenchPlugin.getDefault().getSessionManager().removeProfilingSession(theConfiguration, true);
							ProfilingRuntime.getRuntime().getProfilingConfigurationManager().removeConfiguration(theConfiguration);
						}
					} catch (IOException e) {
						// An IOException from disconnect skips both the close and the removal
						// above.
						e.printStackTrace();
					}
				}
			}, "Execute Action");
			sessionEstablishedThread.start();
		}
	}

	public void sessionRemoving(ProfilingSession profilingSession, Configuration configuration) {

	}

	public void sessionRemoved(ProfilingSession session, Configuration configuration) {

	}

	public void sessionLoadingError(String file, String configID) {

	}

}
