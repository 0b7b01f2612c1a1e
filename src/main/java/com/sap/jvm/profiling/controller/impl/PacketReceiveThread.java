/*
 * Drains profiling packets from the controller's reader on its own thread and passes each response
 * back to whoever sent the command. A response is matched by id against two maps it shares with
 * RemoteConnectionHandler. A snapshot-marker entry is removed and, on a debugging connection,
 * replayed as a JDWP response. A waiting entry registered by a synchronous sender receives the
 * response and a notify. End of stream, a write failure that is not retried, or an I/O or runtime
 * error ends the loop after final snapshots are created, and the finally block then requests a
 * hard disconnect.
 */
package com.sap.jvm.profiling.controller.impl;

import com.sap.jvm.profiling.Connection;
import com.sap.jvm.profiling.DebuggingConnection;
import com.sap.jvm.profiling.controller.ErrorHandler;
import com.sap.jvm.profiling.controller.impl.model.ModelControllerImpl;
import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.command.SnapshotMarkerCommand;
import com.sap.jvm.profiling.exception.WriteFailedException;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.Map;

/** The thread handling the reading of all profiling packets. */
public final class PacketReceiveThread extends Thread {
    /** The thread name. */
    private static final String threadName = "ProfilingPacketReceiveThread";

    /** The main controller. */
    private RemoteControllerImpl controller;

    /** The reader for getting profiling packets. */
    private ProfilingReader reader;

    /** A reference to the main queue for waiting responses. */
    private Map<Long, Response> waitResponseQueue;

    /** A reference to the main queue for snapshot marker commands. */
    private Map<Long, SnapshotMarkerCommand> snapshotMarkerQueue;

    /**
     * Instantiates a new receive thread.
     * @param controller The main controller.
     * @param waitResponseQueue A reference for the main queue for synchronous
     *            commands.
     * @param snapshotMarkerQueue A reference for the main queue for snapshot
     *            marker commands.
     */
    public PacketReceiveThread(RemoteControllerImpl controller, Map<Long, Response> waitResponseQueue,
        Map<Long, SnapshotMarkerCommand> snapshotMarkerQueue) {
        this.controller = controller;
        this.reader = controller.getReader();
        this.waitResponseQueue = waitResponseQueue;
        this.snapshotMarkerQueue = snapshotMarkerQueue;
        setName(PacketReceiveThread.threadName);
    }

    @Override
    public void run() {
        // Fetched once before the loop because every exit path uses it to create final snapshots
        // up to the last timestamp the reader saw.
        final ModelControllerImpl modelController = controller.getModelController();

        try {
            ProfilingPacket packet = null;

            while (true) {

                try {
                    // A null packet from nextPacket marks the end of the stream, which is the
                    // normal way out of the loop.
                    packet = reader != null ? reader.nextPacket() : null;

                    if (packet == null) {
                        // We reached the end of the stream.
                        modelController.createSnapshotsInternal(reader.getLastlyReadTimestamp(), true);

                        break;
                    }

                    if (packet instanceof Response) {
                        final Response response = (Response)packet;
                        SnapshotMarkerCommand snpMarker = null;

                        // Removing the marker under the map's lock pairs with the put in
                        // RemoteConnectionHandler.sendCommand, so a marker is consumed by at most
                        // one response.
                        synchronized (snapshotMarkerQueue) {
                            if (snapshotMarkerQueue.containsKey(response.getId())) {
                                snpMarker = snapshotMarkerQueue.remove(response.getId());
                            }
                        }

                        final Connection con = controller.getConnection();
                        // Only debugging connections get the marker back, as a JDWP response
                        // stamped with the remote time; on other connections the removed marker is
                        // dropped.
                        if ((snpMarker != null) && (con instanceof DebuggingConnection)) {
                            ((DebuggingConnection)con).insertPacket(snpMarker.asJdwpPacketResponse(response.getTime()));
                        }

                        synchronized (waitResponseQueue) {
                            // Only ids a sender registered with wait=true are stored, and
                            // responses nobody waits for are discarded. notify wakes one waiter;
                            // any other waiter rechecks its own entry when its 2000 ms timed wait
                            // ends.
                            if (waitResponseQueue.containsKey(response.getId())) {
                                waitResponseQueue.put(response.getId(), response);
                                waitResponseQueue.notify();
                            }
                        }
                    }
                } catch (final WriteFailedException ex) {
                    final ErrorHandler errorHandler = controller.getErrorHandler();
                    final String backupFilename = controller.getConnection().getBackupFileName();
                    // Without an error handler the write error is treated as final, exactly as if
                    // retry were refused.
                    final boolean retry = errorHandler != null ? errorHandler.handleWriteError(backupFilename) : false;

                    if (!retry) {
                        modelController.createSnapshotsInternal(reader.getLastlyReadTimestamp(), true);

                        // This soft disconnect sets the controller's disconnected flag, so the
                        // disconnect(false) in the finally block returns at once.
                        controller.disconnect(true);

                        break;
                    }
                }
            }
        } catch (final IOException ex) {
            Trace.warn("Unexpected I/O error while reading packet.", ex);
            modelController.createSnapshotsInternal(reader.getLastlyReadTimestamp(), true);
        } catch (final RuntimeException ex) {
            Trace.warn("Unexpected runtime exception while reading packet.", ex);
            modelController.createSnapshotsInternal(reader.getLastlyReadTimestamp(), true);
            // Snapshots are saved before rethrowing so data read so far is kept; the finally block
            // still runs the disconnect.
            throw ex;
        } finally {
            try {
                // The hard disconnect closes the connection and raises the stop flag, so senders
                // looping in sendCommand return null on their next check.
                controller.disconnect(false);
            } catch (final IOException e) {
                Trace.error("Could not disconnect!", e);
            }
        }

        return;
    }
}
