/*
 * Runs tasks on a shared pool of daemon threads and returns a RunWaiter that is finished with the
 * task's result or with the Throwable it threw. The static run wraps a plain Runnable; runAndLog
 * catches and traces failures itself and discards the waiter.
 */
package com.sap.jvm.util.threads;

import com.sap.jvm.tracing.Trace;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public final class ThreadRunner<T> {

	private static AtomicLong id = new AtomicLong();

	/**
	 * No core threads plus a SynchronousQueue means a submission that finds no idle thread starts
	 * a new one, with no upper bound, and a thread idle for one second ends.
	 */
	private static final ExecutorService executerService = new ThreadPoolExecutor(
			0, Integer.MAX_VALUE, 1L, TimeUnit.SECONDS,
			new SynchronousQueue<Runnable>(), new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					final Thread t = new Thread(r, "Profiling Thread "
							+ id.addAndGet(1L));
					// Daemon threads do not keep the JVM alive.
					t.setDaemon(true);
					return t;
				}
			});

	public static RunWaiter<Void> run(final Runnable runnable) {
		return new ThreadRunner<Void>().run(new VoidRunnable<Void>() {
			@Override
			public Void run() throws Throwable {
				runnable.run();
				return null;
			}
		});
	}

	public static void runAndLog(final Runnable runnable) {
		new ThreadRunner<Void>().run(new VoidRunnable<Void>() {
			@Override
			public Void run() {
				try {
					runnable.run();
				} catch (final Throwable t) {
					/* Do not expect it. */
					Trace.error("Expception occured", t);
				}
				return null;
			}
		});
	}

	public RunWaiter<T> run(final VoidRunnable<T> runnable) {
		final RunWaiter<T> waiter = new RunWaiter<T>();
		executerService.submit(new Runnable() {

			@Override
			public void run() {
				try {
					// Any Throwable, Errors included, is caught, so the waiter is finished on both
					// paths and callers blocked on it wake.
					waiter.finish(null, runnable.run());
				} catch (final Throwable t) {
					waiter.finish(t, null);
				}
			}

		});
		return waiter;
	}

	public RunWaiter<T> run(final int param, final IntRunnable<T> runnable) {
		final RunWaiter<T> waiter = new RunWaiter<T>();
		executerService.submit(new Runnable() {

			@Override
			public void run() {
				try {
					waiter.finish(null, runnable.run(param));
				} catch (final Throwable t) {
					waiter.finish(t, null);
				}
			}

		});
		return waiter;
	}

}
