package com.sap.jvm.profiling.controller.impl;

import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.control.command.ControlCommandFactory;
import com.sap.jvm.profiling.control.command.FlushCommand;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.core.command.SnapshotMarkerCommand;
import com.sap.jvm.tracing.Trace;

import java.util.HashMap;
import java.util.Map;

/** Main handler for interacting with a remote VM. */
public final class RemoteConnectionHandler {
    /** The control command factory. */
    private static final ControlCommandFactory ctrlFactory = ProfilingFactory.createControlCommandFactory();

    /** The number of milliseconds to wait for responses. */
    private static final int WAIT_FOR_RESPONSES = 2000;

    /** The main controller. */
    private RemoteControllerImpl controller = null;

    /** The command handler thread. */
    private CommandHandlerThread commandHandlerThread;

    /** The main thread for getting all profiling packets. */
    private PacketReceiveThread packetReceiveThread;

    /** Snapshot marker queue, for flusher packet based snapshots. */
    private Map<Long, SnapshotMarkerCommand> snapshotMarkerQueue;

    /** Whether a stop was requested. */
    private volatile boolean stopRequested;

    /** Whether the handling threads were started. */
    private volatile boolean started;

    /** Mapping of waiting commands and their responses. */
    private Map<Long, Response> waitResponseQueue;

    /**
     * Instantiates a new remote connection handler.
     * @param controller
     *        The remote controller.
     */
    public RemoteConnectionHandler(RemoteControllerImpl controller) {
        this.controller = controller;
        stopRequested = false;
        started = false;
        // Both maps are shared with the receive thread, and every access locks the map itself.
        waitResponseQueue = new HashMap<Long, Response>();
        snapshotMarkerQueue = new HashMap<Long, SnapshotMarkerCommand>();
    }

    /**
     * Start the packet based command and event handling.
     */
    public void start() {
        commandHandlerThread = new CommandHandlerThread(controller.getConnection());
        packetReceiveThread = new PacketReceiveThread(controller, waitResponseQueue, snapshotMarkerQueue);

        // Set before the threads start, so any later stop joins both.
        started = true;
        commandHandlerThread.start();
        packetReceiveThread.start();
    }

    /**
     * Stops the packet based command and event handling.
     */
    public void stop() {
        // Set before the started check, so waiting senders give up even if the threads never ran.
        // The command thread is stopped and joined first, then the receive thread is joined
        // without a timeout.
        stopRequested = true;
        if (!started) {
            return;
        }

        commandHandlerThread.stop(true);
        try {
            commandHandlerThread.join();
        } catch (final InterruptedException e) {
            Trace.warn("Could not join command handler thread", e);
        }

        try {
            packetReceiveThread.join();
        } catch (final InterruptedException e) {
            Trace.warn("Could not join packet receive thread", e);
        }
    }

    /**
     * Requests to stop. Parts of the handling will be stopped without closing
     * the connection. Use this if you wish to stop the handling because the
     * connection is already closed.
     */
    public void requestStop() {
        // Only ends pending waits in sendCommand; no thread is joined.
        stopRequested = true;
    }

    /**
     * Sends a command to the observed remote process.
     * @param command The command to send.
     * @param wait If <code>true</code> this function waits for the response.
     * @return The response if <code>wait</code> was <code>true</code>, otherwise or when a stop was requested
     *         <code>null</code>.
     */
    public Response sendCommand(final Command command, final boolean wait) {
        Command cmdToSend = command;

        // Without snapshot marker support, a flush command goes out instead. The marker is queued
        // under the flush id so the receive thread can emit it when that flush is answered.
        if (!controller.getProfilingSession().getCapabilities().hasSnapshotMarker()
            && (command instanceof SnapshotMarkerCommand)) {
            cmdToSend = ctrlFactory.createFlushCommand();

            synchronized (snapshotMarkerQueue) {
                snapshotMarkerQueue.put(cmdToSend.getId(), (SnapshotMarkerCommand)command);
            }
        }

        // The null placeholder must be in place before sending. Otherwise a fast response would be
        // dropped, because the receive thread stores responses only for known ids.
        if (wait) {
            synchronized (waitResponseQueue) {
                waitResponseQueue.put(cmdToSend.getId(), null);
            }
        }
        commandHandlerThread.sendCommand(cmdToSend);

        if (!wait) {
            return null;
        }

        // Every waited command that is not itself a flush is followed by one flush command.
        if (!(cmdToSend instanceof FlushCommand)) {
            commandHandlerThread.sendCommand(RemoteConnectionHandler.ctrlFactory.createFlushCommand());
        }

        // The stop flag is checked after each wait of up to 2000 ms, so a stop makes this return
        // null within about that time. The placeholder then stays in the map. An interrupt is
        // logged and waiting goes on.
        while (true) {
            if (stopRequested) {
                return null;
            }

            synchronized (waitResponseQueue) {
                final Response response = waitResponseQueue.get(cmdToSend.getId());

                // A null value means still pending. The entry is removed once the response is
                // taken.
                if (response == null) {
                    try {
                        waitResponseQueue.wait(RemoteConnectionHandler.WAIT_FOR_RESPONSES);
                    } catch (final InterruptedException ex) {
                        Trace.warn("Got an interrupted exception while waiting for a response.", ex);
                    }
                } else {
                    waitResponseQueue.remove(cmdToSend.getId());

                    return response;
                }
            }
        }
    }
}
