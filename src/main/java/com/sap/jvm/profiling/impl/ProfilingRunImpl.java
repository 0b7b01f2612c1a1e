package com.sap.jvm.profiling.impl;

import com.sap.jvm.profiling.CommandHandler;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.api.ProfilingOperationSpec;
import com.sap.jvm.profiling.api.ProfilingOperationSpecImplInterface;
import com.sap.jvm.profiling.api.ProfilingRun;
import com.sap.jvm.profiling.api.ProfilingTraceSpec;
import com.sap.jvm.profiling.api.ProfilingTraceSpecImplInterface;
import com.sap.jvm.profiling.api.Response;
import com.sap.jvm.profiling.api.VmProfiling;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.core.command.CoreCommandFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.util.TimerTask;

/**
 * A run is started once and stopped once; neither can be repeated. At most one trace is active,
 * recorded by disableCmdForActiveTrace. All state-changing methods are synchronized, so the
 * timer's stop cannot interleave with a user call.
 */
public final class ProfilingRunImpl extends ProfilingRun
{
	private static class ResponseImpl implements Response
	{
		private boolean success;

		public ResponseImpl(boolean success)
		{
			this.success = success;
		}

		@Override
		public boolean isSuccess()
		{
			return success;
		}
	}

	/**
	 * Runs on the timer's own thread. Because stop is synchronized, it waits for any call in
	 * progress before closing the run.
	 */
	private class ProfilingTimerTask extends TimerTask
	{
		/**
		 * Stop the profiling run.
		 */
		@Override
		public void run()
		{
			try
			{
				stop();
			}
			catch (IllegalStateException e)
			{
				// The profiling run has already been stopped. Nothing to do here.
			}
		}
	}

	/*
	 * ========================================================================
	 * Members
	 * ========================================================================
	 */

	/** reference to Core Profiling command factory */
	private static final CoreCommandFactory coreCmdFactory = ProfilingFactory.createCoreCommandFactory();

	/** the output stream used for the generated profiling run */
	private OutputStream outputStream;

	/** the command handler is used to sent commands to the VM */
	private CommandHandler commandHandler;

	/** target location of the profiling run */
	private final String filename;

	/** maximum run time of the Profiling Run */
	private int maxRuntime = DEFAULT_MAX_RUNTIME;

	/** holds a disable command for an active trace */
	private Command disableCmdForActiveTrace;

	/** flag that the profiling run has been stopped */
	private boolean stopped;

	/** flag that the profiling run has been started */
	private boolean started;

	/** Timer object to stop the profiling run after {@link #maxRuntime} seconds */
	private java.util.Timer timer;

	/*
	 * ========================================================================
	 * Public Accessor Methods
	 * ========================================================================
	 */

	/**
	 * {@inheritDoc}
	 */
	public synchronized int getMaxRuntime()
	{
		return maxRuntime;
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized boolean isStopped()
	{
		return stopped;
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized void setMaxRuntime(int maxRuntime)
	{
		// Can only be changed if the profiling run has not been started yet
		if (started)
		{
			throw new IllegalStateException("The profiling run has been already started.");
		}

		// Timer.schedule throws on a negative delay, and zero would end the run at once.
		if (maxRuntime <= 0)
		{
			throw new IllegalArgumentException("The parameter \"maxRuntime\" must be greater than 0.");
		}

		// The value is in seconds; init converts it to milliseconds, so the default 3600 becomes
		// 3,600,000 ms.
		this.maxRuntime = maxRuntime;
	}

	/*
	 * ========================================================================
	 * Public Methods - ProfilingRun Interface
	 * ========================================================================
	 */

	/**
	 * {@inheritDoc}
	 */
	public synchronized Response start()
	{
		if (started)
		{
			throw new IllegalStateException("The profiling run has been already started.");
		}

		// Starts with no trace active. A trace can be enabled later with enableTrace.
		return init(null);
	}

	/**
	 * Checks an extracts the profiling trace implementation object.
	 * 
	 * @param trace
	 *            the trace spec
	 * @return the profiling trace spec implementation object contained within the trace spec.
	 * @throws IllegalArgumentException
	 *             if the parameter is not valid.
	 */
	private ProfilingTraceSpecImpl checkExtractTraceParam(ProfilingTraceSpec trace) throws IllegalArgumentException
	{
		// Check if spec is null
		if (trace == null)
		{
			throw new IllegalArgumentException("The parameter \"trace\" is null.");
		}

		// Get spec implementation
		ProfilingTraceSpecImplInterface traceImpl = trace.getImpl();
		if (traceImpl == null)
		{
			throw new IllegalArgumentException("The associated implementation object of parameter \"trace\" is null.");
		}

		// Type check must succeed
		if (!(traceImpl instanceof ProfilingTraceSpecImpl))
		{
			throw new IllegalArgumentException("The asociated implementation object of parameter \"trace\" is not of type ProfilingTraceSpecImpl.");
		}

		return (ProfilingTraceSpecImpl) traceImpl;
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized Response start(ProfilingTraceSpec trace)
	{
		// The state check comes first. An invalid trace then throws before init, which leaves the
		// run unstarted and still startable.
		if (started)
		{
			throw new IllegalStateException("The profiling run has been already started.");
		}

		// Check spec
		ProfilingTraceSpecImpl traceImpl = checkExtractTraceParam(trace);

		// Initialize
		Response retValue = init(traceImpl.getEnableCommand());

		// Enable of trace successful?
		if (retValue.isSuccess())
		{
			// Store disable command of activated trace
			disableCmdForActiveTrace = traceImpl.getDisableCommand();
		}

		// A failed response still leaves the run started, so a second start throws and only stop
		// remains.
		return retValue;
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized Response enableTrace(ProfilingTraceSpec trace)
	{
		if (stopped)
		{
			throw new IllegalStateException("The profiling run has been already stopped.");
		}

		if (!started)
		{
			throw new IllegalStateException("The profiling run has not been started yet.");
		}

		// Only one trace may be active, so the caller must call disableTrace before enabling
		// another.
		if (this.disableCmdForActiveTrace != null)
		{
			throw new IllegalStateException("There is a currently active trace.");
		}

		// Check spec
		ProfilingTraceSpecImpl traceImpl = checkExtractTraceParam(trace);

		// If sending fails, no disable command is stored, the run counts no trace as active, and
		// enableTrace may be called again.
		try
		{
			// Send command
			commandHandler.sendCommand(traceImpl.getEnableCommand());
		}
		catch (IOException ex)
		{
			return new ResponseImpl(false);
		}

		// The disable command is fetched right after enabling, so it reflects the spec's state at
		// that moment.
		disableCmdForActiveTrace = traceImpl.getDisableCommand();

		return new ResponseImpl(true);
	}

	/**
	 * Checks an extracts the profiling operation implementation object.
	 * 
	 * @param op
	 *            the operation spec
	 * @return the profiling operation spec implementation object contained within the operation spec.
	 * @throws IllegalArgumentException
	 *             if the parameter is not valid.
	 */
	private ProfilingOperationSpecImpl checkExtractOperationParam(ProfilingOperationSpec op) throws IllegalArgumentException
	{
		// Check if spec is null
		if (op == null)
		{
			throw new IllegalArgumentException("The parameter \"op\" is null.");
		}

		// Get spec implementation
		ProfilingOperationSpecImplInterface opImpl = op.getImpl();
		if (opImpl == null)
		{
			throw new IllegalArgumentException("The associated implementation object of parameter \"op\" is null.");
		}

		// Type check must succeed
		if (!(opImpl instanceof ProfilingOperationSpecImpl))
		{
			throw new IllegalArgumentException("The asociated implementation object of parameter \"op\" is not of type ProfilingOperationSpecImpl.");
		}

		return (ProfilingOperationSpecImpl) opImpl;
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized Response perform(ProfilingOperationSpec op)
	{
		if (stopped)
		{
			throw new IllegalStateException("The profiling run has been already stopped.");
		}

		if (!started)
		{
			throw new IllegalStateException("The profiling run has not been started yet.");
		}

		// Check spec
		ProfilingOperationSpecImpl opImpl = checkExtractOperationParam(op);

		// Operations do not depend on an active trace.
		try
		{
			// Send command
			commandHandler.sendCommand(opImpl.getCommand());
		}
		catch (IOException ex)
		{
			return new ResponseImpl(false);
		}

		return new ResponseImpl(true);
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized Response disableTrace()
	{
		if (stopped)
		{
			throw new IllegalStateException("The profiling run has already been stopped.");
		}

		if (!started)
		{
			throw new IllegalStateException("The profiling run has not been started yet.");
		}

		// Check if there is an active trace
		if (disableCmdForActiveTrace == null)
		{
			// Having no active trace counts as success, so repeated calls are harmless.
			return new ResponseImpl(true);
		}

		// The active command is cleared only after a successful send, so after a failure the
		// caller can retry disableTrace.
		try
		{
			// Send disable command for active trace
			commandHandler.sendCommand(disableCmdForActiveTrace);

			// Reset disable command of active trace
			disableCmdForActiveTrace = null;
		}
		catch (IOException ex)
		{
			return new ResponseImpl(false);
		}

		return new ResponseImpl(true);
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized Response createSnapshot(String name)
	{
		if (stopped)
		{
			throw new IllegalStateException("The profiling run has been already stopped.");
		}

		if (!started)
		{
			throw new IllegalStateException("The profiling run has not been started yet.");
		}

		// Check if there is an active trace
		if (disableCmdForActiveTrace == null)
		{
			// A snapshot needs an active trace; without one the call fails instead of throwing.
			return new ResponseImpl(false);
		}

		String snapshotName = name != null ? name : "New Snapshot";

		// Create snapshot marker command
		Command cmd = coreCmdFactory.createSnapshotMarkerCommand(ProfilingTraceType.ALL_TRACES, snapshotName, true);

		try
		{
			commandHandler.sendCommand(cmd);
		}
		catch (IOException ex)
		{
			return new ResponseImpl(false);
		}

		return new ResponseImpl(true);
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized Response stop()
	{
		if (stopped)
		{
			throw new IllegalStateException("The profiling run has been already stopped.");
		}

		if (!started)
		{
			throw new IllegalStateException("The profiling run has not been started yet.");
		}

		// This also works after a failed start, because init sets started before checking the
		// stream.
		try
		{
			// Close output stream; it is null if the start failed
			if (outputStream != null)
			{
				outputStream.close();
			}
		}
		catch (IOException ex)
		{
			// ignored on close
		}

		outputStream = null;
		commandHandler = null;
		stopped = true;
		// The active trace's disable command is dropped without being sent.
		disableCmdForActiveTrace = null;
		// The timer is only created after a successful start
		if (timer != null)
		{
			// Timer.cancel may be called from within the timer's own task, so the timed stop path
			// also ends the timer thread.
			timer.cancel();
		}

		return new ResponseImpl(true);
	}

	/*
	 * ========================================================================
	 * Package Private Methods
	 * ========================================================================
	 */

	/**
	 * Constructor
	 * 
	 * @param filename
	 *            the target filename of the profiling run.
	 */
	ProfilingRunImpl(String filename)
	{
		// The assert only runs with assertions enabled; otherwise a null filename reaches
		// VmProfiling.startProfiling.
		assert (filename != null);

		this.filename = filename;
	}

	/**
	 * Starts the profiling.
	 */
	private Response init(Command command)
	{
		outputStream = VmProfiling.startProfiling(filename);
		commandHandler = ProfilingFactory.createCommandHandler(outputStream);
		// Started is set before the outcome is known, so a failed start cannot be retried and must
		// be followed by stop.
		started = true;

		if (outputStream == null)
		{
			return new ResponseImpl(false);
		}

		// If sending fails, no timer is scheduled, and the run stays open until stop is called
		// explicitly.
		try
		{
			// Enable heart beat
			commandHandler.sendCommand(coreCmdFactory.createEnableHeartBeatCommand());

			// Start a profiling trace if one has been specified
			if (command != null)
			{
				commandHandler.sendCommand(command);
			}
		}
		catch (IOException ex)
		{
			return new ResponseImpl(false);
		}

		// The Timer thread created here is not a daemon, so it keeps the JVM alive until it fires
		// or stop cancels it.
		timer = new java.util.Timer();
		// The 1000L forces long arithmetic. For example, 3,000,000 seconds times 1000 would
		// overflow an int but fits in a long.
		timer.schedule(new ProfilingTimerTask(), maxRuntime * 1000L);

		return new ResponseImpl(true);
	}
}
