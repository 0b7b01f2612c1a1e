package com.sap.jvm.profiling.ui.workbench.widgets.util;

import com.sap.jvm.profiling.controller.RemoteController;
import com.sap.jvm.profiling.controller.action.ActionSet;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.Response;

import java.io.IOException;
import java.util.concurrent.Semaphore;

public abstract class ActionEventHandlerListenerBase extends UiActionBase {
	final RemoteController remoteController;

	/** Watcher thread end flag. */
	protected volatile boolean stopWatcherThread = false;

	/**
	 * Regular termination flag. The session is closed with no error if this
	 * flag equals <code>true</code>.
	 */
	private volatile boolean terminatedRegular = true;

	/** The type of the trace being handled. */
	final ProfilingTraceType traceTyp;

	/** Background-checker thread to monitor RemoteController. */
	private Thread watcherThread;

	/** The corresponding error dialog to show in case of errors. */
	final UiActionBase errorDialog;

	/** The semaphore to synchronize termination of watcher thread. */
	private final Semaphore semaphore;
	
	private final boolean terminateAfterTraceCompletion;

	public ActionEventHandlerListenerBase(RemoteController controller, ProfilingTraceType traceTyp, UiActionBase errorDialog, boolean terminateAfterTraceCompletion) {
		this.remoteController = controller;
		this.traceTyp = traceTyp;
		this.errorDialog = errorDialog;
		// One permit. The synchronous start takes it first, so its second acquire blocks until
		// traceCompleted, a failed response or the watcher releases it.
		this.semaphore = new Semaphore(1);
		this.terminateAfterTraceCompletion = terminateAfterTraceCompletion;
		this.watcherThread = null;
	}

	/**
	 * Polls every 500 ms until the watcher has ended or was never started. Returns only after
	 * that, so no stale watcher can release the permit later.
	 */
	private synchronized void stopWatcherThread() {
		stopWatcherThread = true;
		while (this.watcherThread != null && this.watcherThread.getState() != Thread.State.NEW && this.watcherThread.getState() != Thread.State.TERMINATED) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		this.watcherThread = null;
	}

	private synchronized void startWatcherThread() {
		assert this.watcherThread == null;
		if (this.watcherThread == null) {
			watcherThread = new Thread(new Runnable() {
				public void run() {
					// Checks the connection every 300 ms. A null or closed connection marks the
					// session as irregular, stops the loop, reports it and wakes the blocked
					// synchronous caller.
					while (stopWatcherThread == false) {
						if (terminatedRegular) {
							if (remoteController.getConnection() == null || remoteController.getConnection().isOpen() == false) {
								terminatedRegular = false;
								stopWatcherThread = true;
								sessionTerminatedUnexpected();
								semaphore.release();
							}
							try {
								Thread.sleep(300);
							} catch (InterruptedException e) {
							}
						}
					}
				}
			}, "Watcher: ActionEventHandlerListener");
			watcherThread.start();
		}
	}

	/**
	 * apply the actions in synchron mode, using the local thread
	 * 
	 * @param actionSet
	 * @param threadName
	 */
	public void applyActionStartMonitoringSynchron(ActionSet actionSet, String threadName) {
		// Takes the only permit so the second acquire below waits for the trace to finish.
		semaphore.acquireUninterruptibly();
		this.applyActions(actionSet, remoteController, threadName);
		this.startWatcherThread();
		// Blocks until a release: trace completed, failed response or lost connection.
		semaphore.acquireUninterruptibly();
		this.stopWatcherThread();
		if (this.terminateAfterTraceCompletion) {
			// disconnect, if running
			try {
				remoteController.disconnect(true);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * apply the actions in asynchron mode, using a new thread within the operating system
	 * 
	 * @param actionSet
	 * @param threadName
	 */
	public void applyActionStartMonitoringAsynchron(ActionSet actionSet, String threadName) {
		// No semaphore and no watcher here, so the caller is not blocked and a lost connection is
		// not detected.
		this.applyActions(actionSet, remoteController, threadName);
	}
	
	@Override
	protected void handleError(String errorMsg) {
		// Wakes a blocked synchronous caller before the error dialog is shown.
		this.traceCompleted();
		terminatedRegular = false;
		errorDialog.handleError(errorMsg);
	}

	protected abstract void sessionTerminatedUnexpected();

	/**
	 * Returns <code>true</code> if the session has been terminated
	 * unexpected.
	 * 
	 * @return <code>true</code> if the session has been terminated
	 *         unexpected.
	 */
	public boolean getIsSessionTerminatedUnexpected() {
		return !terminatedRegular;
	}

	protected void traceCompleted() {
		// The watcher is stopped before the permit is released, so the woken caller finds it
		// already ended.
		this.stopWatcherThread();		
		this.semaphore.release();
	}

	protected void checkResponce(Response responce) {
		if (!responce.isSuccess()) {
			terminatedRegular = false;
			// Wakes the blocked synchronous caller on the first failed response.
			semaphore.release();
		}
	}
}
