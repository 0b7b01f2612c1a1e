/*
 * Tracks the progress of a long operation as actual and maximum work counts, builds a message with
 * a percentage, and lets listeners cancel it. Reporting is throttled. The first report starts a
 * background UpdateRunnable. It sets the volatile informListeners flag after initialInterval
 * seconds and then every interval seconds, and the next report clears the flag and asks the
 * listeners. While reports stall, the same thread polls shouldCancel and logs slow responses.
 * Children made by getChildren only share cancellation, and the message, report, cancel and finish
 * methods assert that finish has not yet been called.
 */
package com.sap.jvm.profiling.resource;

import com.sap.jvm.tracing.Trace;
import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.util.threads.RunWaiter;
import com.sap.jvm.util.threads.ThreadRunner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class ProgressReporter {
	/**
	 * Matches the literal tags <percent> and <%>; setMessage splits on it so each tag becomes a
	 * slot for the percentage.
	 */
	private final static String PERCENT_TAG = "[<](percent|[%])[>]";
	private final static Tracer tracer = Trace.get(ProgressReporter.class);
	/**
	 * How long the update thread waits without a report before logging: a debug trace after 2000
	 * ms, a warning after 30000 ms, each once per stall.
	 */
	private final static int TRACE_THRESHOLD_IN_MS = 2000;
	private final static int WARN_THRESHOLD_IN_MS = 30000;

	private final boolean isChild;
	private boolean cancelled;
	private long actualWork;
	private long maximumWork;
	/**
	 * Volatile because the update thread sets it while the reporting thread reads and clears it;
	 * true means a tick has passed since listeners were last asked.
	 */
	private volatile boolean informListeners;
	/**
	 * The message split at percent tags; an empty array means no message.
	 */
	private String[] messageParts;
	private final ArrayList<ProgressReporterListener> listeners;
	private final ArrayList<ProgressReporter> children;
	private boolean finished;
	/**
	 * In seconds: UpdateRunnable multiplies by 1000 for its millisecond sleeps, so the defaults
	 * 0.1 and 0.2 become 100 ms and 200 ms.
	 */
	private final double initialInterval;
	private final double interval;
	private RunWaiter<Void> waiter;
	/**
	 * Captured at construction so slow-response traces point at where the reporter was created.
	 */
	private Exception creationStackTrace;

	public ProgressReporter(String message, double initialInterval,
			double interval) {
		this.initialInterval = initialInterval;
		this.interval = interval;
		setMessage(message);
		isChild = false;
		// Starts true so the very first report informs listeners without waiting for a tick.
		informListeners = true;
		listeners = new ArrayList<>();
		children = new ArrayList<>();
		creationStackTrace = new Exception();
	}

	public ProgressReporter(String message) {
		this(message, 0.1, 0.2);
	}

	public ProgressReporter() {
		this((String) null);
	}

	/**
	 * The parent is not stored; a child keeps informListeners false and never starts an update
	 * thread, because its report calls return before that point.
	 */
	private ProgressReporter(ProgressReporter parent) {
		setMessage(null);
		maximumWork = 1;
		initialInterval = 0;
		interval = 0;
		isChild = true;
		listeners = new ArrayList<>();
		children = new ArrayList<>();
	}

	/**
	 * Sets the message that should be shown for the next reports. Replaces
	 * the previous message.
	 * 
	 * @param message the message, may contain percent tags; null for none
	 */
	public void setMessage(String message) {
		assert !finished;
		if (message == null) {
			messageParts = new String[0];
		} else {
			// The limit -1 keeps trailing empty parts, so "Loading <%>" gives ["Loading ", ""] and
			// still yields one percentage slot; a message without tags gives one part.
			messageParts = message.split(PERCENT_TAG, -1);
		}
	}

	/**
	 * Raises the total without reporting, so listeners see the new maximum only with a later
	 * report.
	 */
	public void addWork(String message, long workToAdd) {
		setMessage(message);
		addToMaximumWork(workToAdd);
	}

	public void setWork(String message, long workToSet) {
		setMessage(message);
		report(0, workToSet);
	}

	/**
	 * Cancellation spreads to every child made by getChildren; afterwards report returns false
	 * without recording work.
	 */
	public void cancel() {
		assert !finished;
		cancelled = true;
		for (ProgressReporter child : children) {
			child.cancel();
		}
	}

	public void finish() {
		assert !finished;
		finished = true;
		for (ProgressReporterListener listener : listeners) {
			listener.notifyFinished(this);
		}
		// waiter is null if a top-level reporter never reported; otherwise the update thread is
		// interrupted, and its run returns when a sleep is interrupted, before finish waits for it
		// to end.
		if (waiter != null) {
			waiter.interrupt();
			waiter.waitOnFinish();
		}
	}

	public String getActualMessage() {
		assert !finished;
		if (messageParts.length == 0) {
			return null;
		}
		if (messageParts.length == 1) {
			return messageParts[0];
		}
		StringBuilder result = new StringBuilder(messageParts[0]);
		String percentage;
		// Uses the clamped actual work in integer arithmetic: 3 of 7 gives 300 / 7 = 42, work past
		// the maximum shows 100, and a zero maximum prints 0 rather than dividing by zero.
		if (maximumWork == 0) {
			percentage = "0";
		} else {
			percentage = Integer.toString((int) (getActualWork() * 100L / getMaximumWork()));
		}
		for (int i = 1; i < messageParts.length; i++) {
			result.append(percentage);
			result.append(messageParts[i]);
		}
		return result.toString();
	}

	public boolean report(long newActualWork) {
		assert !finished;
		if (cancelled) {
			return false;
		}
		// Children only pass on cancellation: they record no work and never contact listeners.
		if (isChild) {
			return true;
		}
		// Started lazily, so a reporter that never reports starts no thread.
		if (waiter == null) {
			waiter = ThreadRunner.run(new UpdateRunnable(this));
		}
		actualWork = newActualWork;
		// Listeners are asked only when a tick has set the flag since the last call; between ticks
		// report just stores the work and returns true.
		if (informListeners) {
			informListeners = false;
			return informListeners();
		} else {
			return true;
		}
	}

	/**
	 * workDone is added to the raw stored work, not the clamped getActualWork; a false from report
	 * becomes OperationCanceledException.
	 */
	public void reportWorkOrThrow(long workDone) throws OperationCanceledException {
		if (!report(actualWork + workDone)) {
			throw new OperationCanceledException();
		}
	}

	public boolean reportNext() {
		return report(actualWork + 1);
	}

	public void reportNextOrThrow() throws OperationCanceledException {
		if (!reportNext()) {
			throw new OperationCanceledException();
		}
	}
	
	public boolean report(long newActualWork, long newMaximumWork) {
		assert !finished;
		assert newActualWork <= newMaximumWork;
		if (cancelled) {
			return false;
		}
		if (isChild) {
			return true;
		}
		if (waiter == null) {
			waiter = ThreadRunner.run(new UpdateRunnable(this));
		}
		actualWork = newActualWork;
		maximumWork = newMaximumWork;
		if (informListeners) {
			informListeners = false;
			return informListeners();
		} else {
			return true;
		}
	}

	/**
	 * Neither notifies listeners nor checks cancellation.
	 */
	public void addToMaximumWork(long toAdd) {
		maximumWork += toAdd;
	}

	/**
	 * Each child is registered so cancel reaches it; a child's reports never change this
	 * reporter's work.
	 */
	public synchronized ProgressReporter[] getChildren(int nrOfChildren) {
		ProgressReporter[] result = new ProgressReporter[nrOfChildren];
		for (int i = 0; i < nrOfChildren; i++) {
			result[i] = new ProgressReporter(this);
			children.add(result[i]);
		}
		return result;
	}

	public synchronized ProgressReporter getChild() {
		return getChildren(1)[0];
	}

	public void addListener(ProgressReporterListener listener) {
		listeners.add(listener);
	}

	public boolean removeListener(ProgressReporterListener listener) {
		return listeners.remove(listener);
	}

	/**
	 * Clamped so reports past the maximum never show more than 100 percent.
	 */
	public long getActualWork() {
		return Math.min(actualWork, maximumWork);
	}

	public long getMaximumWork() {
		return maximumWork;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Stops at the first listener returning false and marks the reporter cancelled; later
	 * listeners are not asked that round.
	 */
	private synchronized boolean informListeners() {
		for (ProgressReporterListener listener : listeners) {
			if (!listener.report(this)) {
				cancelled = true;
				return false;
			}
		}
		return true;
	}

	/**
	 * Runs on the update thread while no report has consumed the last tick, so a stalled worker
	 * can still be cancelled; every listener is asked and any true cancels.
	 */
	private synchronized void checkListeners() {
		for (ProgressReporterListener listener : listeners) {
			if (listener.shouldCancel()) {
				cancelled = true;
			}
		}
	}

	/**
	 * Timer loop for one top-level reporter, held weakly so this thread does not keep it
	 * reachable; it ends when the reporter is collected, cancelled or finished, or a sleep is
	 * interrupted.
	 */
	private static class UpdateRunnable implements Runnable {
		private final WeakReference<ProgressReporter> ref;
		private final int initialInterval;
		private final int interval;
		/**
		 * Consecutive ticks on which the previous tick's flag was still set, meaning no report
		 * came in between.
		 */
		private int informListenersWasSet;
		private long lastResponseTime;
		private boolean haveTraced;
		private boolean haveWarned;

		public UpdateRunnable(ProgressReporter reporter) {
			ref = new WeakReference<>(reporter);
			initialInterval = (int) (1000.0 * reporter.initialInterval);
			interval = (int) (1000.0 * reporter.interval);
		}

		@Override
		public void run() {
			try {
				Thread.sleep(initialInterval);
			} catch (InterruptedException e) {
				return;
			}
			while (true) {
				ProgressReporter reporter = ref.get();
				if (reporter == null) {
					return;
				}
				if (reporter.cancelled || reporter.finished) {
					return;
				}
				// The flag is still set, so the worker has not reported since the last tick.
				if (reporter.informListeners) {
					reporter.checkListeners();
					informListenersWasSet++;
					// Logging starts only after more than five stalled ticks, with elapsed time
					// counted from the second stalled tick; with a 200 ms interval the debug trace
					// needs 2000 ms past that point.
					if (informListenersWasSet > 5) {
						if (!haveWarned || !haveTraced) {
							long elapsedTime = System.currentTimeMillis() - lastResponseTime;
							if (!haveTraced) {
								if (elapsedTime >= TRACE_THRESHOLD_IN_MS) {
									tracer.debug(reporter.creationStackTrace,
											() -> "Waiting for more than " + elapsedTime + " ms for a response");
									haveTraced = true;
								}
							}
							if (!haveWarned) {
								if (elapsedTime >= WARN_THRESHOLD_IN_MS) {
									Trace.warn(reporter.creationStackTrace,
											() -> "Waiting for more than " + elapsedTime + " ms for a response");
									haveWarned = true;
								}
							}
						}
					}
				} else {
					// A report arrived, so announce recovery at each level that logged, then reset
					// the stall count.
					if (haveTraced) {
						tracer.debug(reporter.creationStackTrace, "Operation seemed to be responsive again");
						haveTraced = false;
					}
					if (haveWarned) {
						Trace.warn(reporter.creationStackTrace, "Operation seemed to be responsive again");
						haveWarned = false;
					}
					informListenersWasSet = 0;
				}
				reporter.informListeners = true;
				// The count reaches 2 before it can exceed 5, so elapsed time is always measured
				// from this stall's start, never from zero.
				if (informListenersWasSet == 2) {
					lastResponseTime = System.currentTimeMillis();
				}
				try {
					Thread.sleep(interval);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
