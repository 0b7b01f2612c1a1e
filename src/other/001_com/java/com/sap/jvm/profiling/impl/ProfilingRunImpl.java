/*
 * Runs one profiling session as a stream of commands. start or start(trace) opens a stream for the
 * file name through VmProfiling.startProfiling, sends a heartbeat-enable command and, if given, a
 * trace's enable command, then arms a timer that calls stop after maxRuntime seconds. Between
 * start and stop, callers can enable one trace at a time, perform operations, disable the active
 * trace and place snapshot markers; an IOException on any send becomes a failed Response, not an
 * exception. Every public method is synchronized on the run, so the timer thread and caller
 * threads see the same flags. setMaxRuntime must come before start, and start and stop may each be
 * called only once.
 */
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
import java.util.Timer;
import java.util.TimerTask;

public final class ProfilingRunImpl extends ProfilingRun {

    /**
     * One factory shared by all runs; it builds the heartbeat and snapshot-marker commands.
     */
    private static final CoreCommandFactory coreCmdFactory =
        ProfilingFactory.createCoreCommandFactory();

    /**
     * Null before start, after stop, or when startProfiling gave no stream; stop closes it.
     */
    private OutputStream outputStream;

    /**
     * All commands are sent through this handler, which writes to outputStream.
     */
    private CommandHandler commandHandler;

    private final String filename;

    /**
     * Timeout in seconds; the default of 3600 stops the run after one hour unless it is changed
     * before start.
     */
    private int maxRuntime;

    /**
     * Disable command of the trace that is enabled now; non-null means a trace is active. It
     * blocks enableTrace, allows createSnapshot, and is what disableTrace sends.
     */
    private Command disableCmdForActiveTrace;

    private boolean stopped;

    /**
     * Set by init even when starting fails, so a failed start cannot be retried on the same run.
     */
    private boolean started;

    /**
     * Created only after a fully successful init, so stop must allow it to be null.
     */
    private Timer timer;
    

    ProfilingRunImpl(final String filename) {

        this.maxRuntime = 3600;

        assert filename != null;
        this.filename = filename;
    }

    @Override
    public synchronized int getMaxRuntime() {
        return maxRuntime;
    }

    @Override
    public synchronized boolean isStopped() {
        return stopped;
    }

    @Override
    public synchronized void setMaxRuntime(final int maxRuntime) {
        // The timer is scheduled at start with the value current at that moment, so later changes
        // could not take effect.
        if(this.started) {
          throw new IllegalStateException("The profiling run has been already started.");
        }
        if(maxRuntime <= 0) {
          throw new IllegalArgumentException(
              "The parameter \"maxRuntime\" must be greater than 0.");
        }
        this.maxRuntime = maxRuntime;
    }

    @Override
    public synchronized Response start() {
        if(this.started) {
            throw new IllegalStateException("The profiling run has been already started.");
        }

        // Starts with the heartbeat only; no trace becomes active.
        return init(null);
    }

    /**
     * Unwraps the public spec into its implementation, because only ProfilingTraceSpecImpl can
     * supply enable and disable commands.
     */
    private ProfilingTraceSpecImpl checkExtractTraceParam(final ProfilingTraceSpec trace)
        throws IllegalArgumentException {

        if(trace == null) {
            throw new IllegalArgumentException("The parameter \"trace\" is null.");
        }

        final ProfilingTraceSpecImplInterface traceImpl = trace.getImpl();
        if(traceImpl == null) {
            throw new IllegalArgumentException(
                "The associated implementation object of parameter \"trace\" is null.");
        }
        else if(!(traceImpl instanceof ProfilingTraceSpecImpl)) {
            throw new IllegalArgumentException(
                "The asociated implementation object of parameter \"trace\" is not of type " +
                "ProfilingTraceSpecImpl.");
        }
        return (ProfilingTraceSpecImpl)traceImpl;
    }

    @Override
    public synchronized Response start(final ProfilingTraceSpec trace) {
        if(this.started) {
            throw new IllegalStateException("The profiling run has been already started.");
        }
        final ProfilingTraceSpecImpl traceImpl = checkExtractTraceParam(trace);

        final Response retValue = init(traceImpl.getEnableCommand());

        // The disable command is recorded only on success, so a failed start leaves no active
        // trace, yet the run still counts as started.
        if(retValue.isSuccess()) {
            this.disableCmdForActiveTrace = traceImpl.getDisableCommand();
        }
        return retValue;
    }

    @Override
    public synchronized Response enableTrace(final ProfilingTraceSpec trace) {
        if(stopped) {
            throw new IllegalStateException("The profiling run has been already stopped.");
        }
        if(!this.started) {
            throw new IllegalStateException("The profiling run has not been started yet.");
        }
        // Only one trace may be active; the caller must call disableTrace before enabling another.
        if(disableCmdForActiveTrace != null) {
            throw new IllegalStateException("There is a currently active trace.");
        }

        final ProfilingTraceSpecImpl traceImpl = checkExtractTraceParam(trace);

        try {
            commandHandler.sendCommand(traceImpl.getEnableCommand());
        } catch (IOException ex) {
            return new ResponseImpl(false);
        }

        // Recorded only after the enable command was sent without an IOException.
        this.disableCmdForActiveTrace = traceImpl.getDisableCommand();

        return new ResponseImpl(true);
    }

    private ProfilingOperationSpecImpl checkExtractOperationParam(
            final ProfilingOperationSpec op) throws IllegalArgumentException {

        if(op == null) {
            throw new IllegalArgumentException("The parameter \"op\" is null.");
        }

        final ProfilingOperationSpecImplInterface opImpl = op.getImpl();
        if(opImpl == null) {
            throw new IllegalArgumentException(
                "The associated implementation object of parameter \"op\" is null.");
        }
        else if(!(opImpl instanceof ProfilingOperationSpecImpl)) {
            throw new IllegalArgumentException(
                "The asociated implementation object of parameter \"op\" is not of type " +
                "ProfilingOperationSpecImpl.");
        }
        return (ProfilingOperationSpecImpl)opImpl;
    }

    @Override
    public synchronized Response perform(final ProfilingOperationSpec op) {
        if(stopped) {
            throw new IllegalStateException("The profiling run has been already stopped.");
        }
        if(!this.started) {
            throw new IllegalStateException("The profiling run has not been started yet.");
        }
        final ProfilingOperationSpecImpl opImpl = checkExtractOperationParam(op);

        try {
            commandHandler.sendCommand(opImpl.getCommand());
        } catch (IOException ex) {
            return new ResponseImpl(false);
        }

        return new ResponseImpl(true);
    }

    @Override
    public synchronized Response disableTrace() {
        if(stopped) {
            throw new IllegalStateException("The profiling run has already been stopped.");
        }
        if(!this.started) {
            throw new IllegalStateException("The profiling run has not been started yet.");
        }
        // With no active trace there is nothing to send, so this counts as success.
        if(disableCmdForActiveTrace == null) {
            return new ResponseImpl(true);
        }

        try {
            commandHandler.sendCommand(disableCmdForActiveTrace);
            // Cleared only after the send succeeds, so after an IOException the trace stays active
            // and disableTrace can be tried again.
            disableCmdForActiveTrace = null;
        } catch (IOException ex) {
            return new ResponseImpl(false);
        }

        return new ResponseImpl(true);
    }

    @Override
    public synchronized Response createSnapshot(final String name) {
        if(stopped) {
            throw new IllegalStateException("The profiling run has been already stopped.");
        }
        if(!this.started) {
            throw new IllegalStateException("The profiling run has not been started yet.");
        }
        // A snapshot marker is only placed while a trace is active; otherwise the call reports
        // failure.
        if(disableCmdForActiveTrace == null) {
            return new ResponseImpl(false);
        }

        final String snapshotName = name == null ? "New Snapshot" : name;
        // The marker covers all trace types, not just the active trace.
        final Command cmd = coreCmdFactory.createSnapshotMarkerCommand(
                ProfilingTraceType.ALL_TRACES, snapshotName, true);

        try {
            commandHandler.sendCommand(cmd);
        } catch (IOException ex) {
            return new ResponseImpl(false);
        }

        return new ResponseImpl(true);
    }

    @Override
    public synchronized Response stop() {
        if(stopped) {
            throw new IllegalStateException("The profiling run has been already stopped.");
        }
        if(!this.started) {
            throw new IllegalStateException("The profiling run has not been started yet.");
        }

        // stream and timer are missing if the start failed
        if(outputStream != null) {
            // An error while closing is ignored, so stop always reports success.
            try {
                outputStream.close();
            } catch (IOException ex) {

            }
        }
        // Later calls never reach the cleared handler, because they throw on stopped first.
        outputStream = null;
        commandHandler = null;
        stopped = true;
        disableCmdForActiveTrace = null;
        // Cancelling keeps the timer from firing later and ends its non-daemon thread; this also
        // works when stop runs inside the timer task itself.
        if(timer != null) {
            timer.cancel();
        }
        return new ResponseImpl(true);
    }

    private Response init(final Command command) {
        // started is set before the null check, so every start attempt uses up the run.
        this.outputStream = VmProfiling.startProfiling(filename);
        this.commandHandler = ProfilingFactory.createCommandHandler(outputStream);
        this.started = true;

        if(this.outputStream == null) {
            return new ResponseImpl(false);
        }

        try {
            // The heartbeat is enabled first, before the optional trace command.
            commandHandler.sendCommand(coreCmdFactory.createEnableHeartBeatCommand());

            if(command != null) {
                commandHandler.sendCommand(command);
            }
        } catch (IOException ex) {
            return new ResponseImpl(false);
        }

        // The timer is only created when all sends succeeded.
        timer = new Timer();
        // Seconds become milliseconds in long arithmetic: 3600 becomes 3,600,000 ms, and a value
        // like 3,000,000 seconds does not overflow int.
        timer.schedule(new ProfilingTimerTask(), maxRuntime*1000L);

        return new ResponseImpl(true);
    }

    /**
     * Calls stop on the timer thread. Because stop is synchronized, the task waits for any call in
     * progress; if the run was already stopped, the IllegalStateException is ignored.
     */
    private class ProfilingTimerTask extends TimerTask { 

        @Override
        public void run() {
            try {
                stop();
            } catch(IllegalStateException ex) {

            }
        }
    }

    /**
     * A Response that only carries the success flag given at construction.
     */
    private static class ResponseImpl implements Response {
        private boolean success = false;

        public ResponseImpl(final boolean success) {
            this.success = success;
        }

        @Override
        public boolean isSuccess() {
            return this.success;
        }
    }
}
