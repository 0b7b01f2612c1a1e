package com.sap.jvm.profiling.api;

import com.sap.jvm.profiling.CommandHandler;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.core.command.CoreCommandFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A profiling run writing its data to a file. The class provides methods to
 * start and stop the profiling, to enable and disable a trace, to perform
 * operations and to create snapshots.
 * <p>
 * At most one trace can be active at a time. The run is stopped automatically
 * once its maximum runtime has elapsed.
 * 
 * @see ProfilingTraceType
 */
public final class ProfilingRun {

  /** 
   * Specifies the default maximum time to execute a profiling run in seconds.
   * @see #setMaxRuntime(int)
   */
  public static final int DEFAULT_MAX_RUNTIME = 3600;
  
  /**
   * Command factory for execution of the commands involved in this run.
   */
  private static final CoreCommandFactory coreCmdFactory = 
    ProfilingFactory.createCoreCommandFactory();
  
  /**
   * Name of the file the profiling data is written to.
   */
  private final String filename;
  
  /**
   * Stream the profiling data is written to.
   */
  private OutputStream outputStream;
  
  /**
   * Command handler for sending commands.
   */
  private CommandHandler commandHandler;
  
  /**
   * Stored disable command of the active trace.
   */
  private Command disableCmdForActiveTrace;
  
  /**
   * Maximum allowed runtime of the profiling run, in seconds.
   */
  private int maxRuntime;
  
  /**
   * Expiration timer.
   * 
   * @see ProfilingTimerTask
   */
  private Timer timer;
  
  /**
   * Is this run stopped.
   */
  private boolean stopped;
  
  /**
   * Has been this profiling already started.
   */
  private boolean started;
  
  /**
   * Internal constructor for the profiling run.
   * 
   * @param filename
   *        The name of the file - to which the profiling information will be
   *        written.
   */
  ProfilingRun(final String filename) {
    assert filename != null;
    this.filename = filename;
    // Stored in seconds and converted to milliseconds only when the timer is scheduled in init.
    this.maxRuntime = DEFAULT_MAX_RUNTIME;
  }
  
  /**
   * Returns the maximum time allocated for this profiling run in seconds.
   * @return the maximum runtime in seconds
   */
  public synchronized int getMaxRuntime() {
    return maxRuntime;
  }
  
  /**
   * Checks, whether this profiling run is stopped or still running.
   * @return is this run previously stopped
   */
  public synchronized boolean isStopped() {
    return stopped;
  }
  
  /**
   * Defines the maximum runtime for this profiling run in seconds. The
   * value must be greater than 0. The default value is
   * {@value #DEFAULT_MAX_RUNTIME} seconds. It can only be changed before the
   * run is started. After this time the run is stopped automatically.
   * 
   * @param maxRuntime
   *        the maximal runtime for this profiling
   */
  public synchronized void setMaxRuntime(final int maxRuntime) {
    // The timer is scheduled during start, so a later change would have no effect. Hence the
    // refusal once started.
    if (started) {
      throw new IllegalStateException("The profiling run has been already " +
      "started.");
    }
    // Zero and negative values are rejected, so the timer delay is always positive.
    if (maxRuntime <= 0) {
      throw new IllegalArgumentException("The parameter \"maxRuntime\" " +
      "must be greater than 0.");
    }
    this.maxRuntime = maxRuntime;
  }
  
  /**
   * Starts the profiling run and enables the heartbeat.
   * 
   * @return the response of the start
   */
  public synchronized Response start() {
    if (started) {
      throw new IllegalStateException("The profiling run has been already " +
      "started.");
    }
    
    return init(null);
  }
  
  /**
   * Starts the profiling run, enables the heartbeat and enables the provided
   * trace.
   * 
   * @param trace
   *        the trace that will be activated after start of the profiling run.
   * @return the response of the start
   */
  public synchronized Response start(final ProfilingTraceSpec trace) {
    if (started) {
      throw new IllegalStateException("The profiling run has been already " +
      "started.");
    }
    if (trace == null) {
      throw new IllegalArgumentException("The parameter \"trace\" " +
      "is null.");
    }
    // The disable command is stored only on success, so a failed start leaves no trace recorded as
    // active.
    Response retValue = init(trace.getEnableCommand());
    if (retValue.isSuccess()) {
      disableCmdForActiveTrace = trace.getDisableCommand();
    }
    return retValue;
  }
  
  /**
   * Enables a new trace. If an active trace is present or this profiling run
   * is stopped or not started yet, an IllegalStateException will be thrown.
   * 
   * @param trace
   *        the trace to be enabled
   * @return the result of sending the command
   */
  public synchronized Response enableTrace(
    final ProfilingTraceSpec trace) {
    if (stopped) {
      throw new IllegalStateException("The profiling run has been already " +
      "stopped.");
    }
    if (!started) {
      throw new IllegalStateException("The profiling run has not been " +
      "started yet.");
    }
    // Only one trace may be active at a time. A non-null disableCmdForActiveTrace is what marks a
    // trace as active.
    if (disableCmdForActiveTrace != null) {
      throw new IllegalStateException("There is a currently active " +
      "trace.");
    }
    
    // This null check comes after the state checks, so a stopped run reports the state error even
    // when the trace is null.
    if (trace == null) {
      throw new IllegalArgumentException("The parameter \"trace\" is " +
      "null.");
    }
    
    try {
      commandHandler.sendCommand(trace.getEnableCommand());
    } catch (IOException ex) {
      return new ResponseImpl(false);
    }
    // Stored only after the enable command was sent. On IOException, nothing is recorded as
    // active.
    disableCmdForActiveTrace = trace.getDisableCommand();
    return new ResponseImpl(true);
  }
  
  /**
   * Performs the given operation. If this profiling run is stopped or not
   * started yet, an IllegalStateException will be thrown.
   * 
   * @param op
   *        the operation to perform
   * @return the result of sending the command
   */
  public synchronized Response perform(
      final ProfilingOperationSpec op) {
    if (stopped) {
      throw new IllegalStateException("The profiling run has been already " +
      "stopped.");
    }
    if (!started) {
      throw new IllegalStateException("The profiling run has not been " +
      "started yet.");
    }
    if (op == null) {
      throw new IllegalArgumentException("The parameter \"op\" is " +
      "null.");
    }

    try {
      commandHandler.sendCommand(op.getCommand());
    } catch (IOException ex) {
      return new ResponseImpl(false);
    }
    return new ResponseImpl(true);
  }

  /**
   * Disables the currently active trace of this ProfilingRun. If no trace is
   * active, a successful response is returned.
   * 
   * @return the result of sending the command
   */
  public synchronized Response disableTrace() {
    if (stopped) {
      throw new IllegalStateException("The profiling run has already been " +
      "stopped.");
    }
    if (!started) {
      throw new IllegalStateException("The profiling run has not been " +
      "started yet.");
    }
    if (disableCmdForActiveTrace == null) {
      return new ResponseImpl(true);
    }
    try {
      // The field is cleared only after a successful send. After an IOException the trace still
      // counts as active, and a retry resends the same command.
      commandHandler.sendCommand(disableCmdForActiveTrace);
      disableCmdForActiveTrace = null;
    } catch (IOException ex) {
      return new ResponseImpl(false);
    }
    return new ResponseImpl(true);
  }

  /**
   * Creates a snapshot marker for all traces. If no trace is active, the
   * response is unsuccessful.
   * 
   * @param name the name of the snapshot; if null, "New Snapshot" is used
   * @return the result of the command
   */
  public synchronized Response createSnapshot(final String name) {
    if (stopped) {
      throw new IllegalStateException("The profiling run has been already " +
      "stopped.");
    }
    if (!started) {
      throw new IllegalStateException("The profiling run has not been " +
      "started yet.");
    }
    // Snapshot markers need an active trace. Without one, this returns an unsuccessful response
    // rather than throwing.
    if (disableCmdForActiveTrace == null) {
      return new ResponseImpl(false);
    }
    
    final String snapshotName = name == null ? "New Snapshot" : name;
    final Command cmd = coreCmdFactory.createSnapshotMarkerCommand(
        ProfilingTraceType.ALL_TRACES, snapshotName, true);
    try {
      commandHandler.sendCommand(cmd);
    } catch (IOException ex) {
      return new ResponseImpl(false);
    }
    return new ResponseImpl(true);
  }

  /**
   * Stops the profiling run and closes the output stream. After this
   * operation no further actions are possible.
   * 
   * @return the result of the stop
   */
  public synchronized Response stop() {
    if (stopped) {
      throw new IllegalStateException("The profiling run has been already " +
      "stopped.");
    }
    if (!started) {
      throw new IllegalStateException("The profiling run has not been " +
      "started yet.");
    }
    // A close failure is ignored so the run is always marked stopped.
    try {
      if (outputStream != null) {
        outputStream.close();
      }
    } catch (IOException ex) {
      //  no handling needed - soft stopping enforced
    }
    //  enforce forbid of any further actions due to unpredictable state
    outputStream = null;
    commandHandler = null;
    stopped = true;
    disableCmdForActiveTrace = null;
    // The timer is null when init returned before scheduling it. Timer allows cancel from within
    // its own task, and the current run is then its last execution.
    if (timer != null) {
      timer.cancel();
    }
    return new ResponseImpl(true);
  }

  /**
   * Internal start of a profiling run. This method does the basic
   * initialization.
   * 
   * @param command
   *        the command to be executed after profiling was initialized
   * @return the result of the initialization
   */
  private Response init(final Command command) {
    
    outputStream = com.sap.jvm.monitor.profiling.VmProfiling.startProfiling(filename);
    commandHandler = ProfilingFactory.createCommandHandler(outputStream);
    // Set before the null check and before any command is sent, so even a failed start counts as
    // started. Start cannot be called again, and stop must be used instead.
    started = true;
    if (outputStream == null) {
      return new ResponseImpl(false);
    }
    try {
      // enable heart beat
      commandHandler.sendCommand(coreCmdFactory.createEnableHeartBeatCommand());
      if (command != null) {
        commandHandler.sendCommand(command);
      }
    } catch (IOException ex) {
      return new ResponseImpl(false);
    }
    // Scheduled only after every command was sent successfully, so a failed start schedules no
    // automatic stop.
    timer = new Timer();
    // The long literal keeps the product in long arithmetic. The default 3600 seconds gives
    // 3,600,000 ms, and values near Integer.MAX_VALUE would overflow an int.
    timer.schedule(new ProfilingTimerTask(), maxRuntime * 1000L);
    return new ResponseImpl(true);
  }
  
  /**
   * Simple timer task which will stop the profiling after a timer was expired.
   * 
   * @see ProfilingRun#setMaxRuntime(int)
   */
  private class ProfilingTimerTask extends TimerTask {
    @Override
    public void run() {
      try {
        // stop is synchronized on the run, so it waits for any call in progress. If the run was
        // already stopped, the IllegalStateException is swallowed.
        stop();
      } catch (IllegalStateException ex) {
        // soft stopping enforced
      }
    }
  }

  /**
   * success is set only by the constructor, so a response never changes after creation.
   */
  private static class ResponseImpl implements Response {
    private boolean success;
    
    public ResponseImpl(boolean success) {
      this.success = success;
    }

    @Override
    public boolean isSuccess() {
      return success;
    }
  }
}
