/*
 * Moves debugging packets from a blocking queue onto the Swing event thread. run() loops on its
 * own thread and polls with a 500 ms timeout, so a stop() is noticed within about one period even
 * when no packets arrive. Each packet is wrapped in a Dispatcher and posted with
 * SwingUtilities.invokeLater; there packet.dispatch(handler) hands it to the handler. Packets are
 * posted in queue order, so the event thread handles them in that order. stop() only sets a flag,
 * and isFinished() turns true once run() has left its loop.
 */
package com.sap.jvm.debugging.ui.swing;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.controller.packets.PacketHandler;
import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.tracing.TracerFactory;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

/**
 * The <code>PacketDispatcher</code> runs the debugging packet handler dispatcher.
 * 
 */
public final class PacketDispatcher implements Runnable {

    /**
     * Time interval in milliseconds for polling frequency.
     */
    public static final long    POLLING_PERIOD_MS = 500;

    /**
     * The packet queue for incoming packets.
     */
    private final BlockingQueue<DebuggingPacket> packetQueue;

    /**
     * The handler to dispatch to.
     */
    private final PacketHandler handler;

    /**
     * Flag controlling the dispatching.
     */
    private volatile boolean    closed            = false;
    /**
     * The finished flag.
     */
    private volatile boolean    finished          = false;

    /**
     * The number of dispatched packets since start.
     */
    private volatile long    dispatchedPackets = 0L;

    /**
     * Tracer to use.
     */
    private final Tracer        tracer;

    /**
     * Defines the debugger packet dispatcher.
     * 
     * @param packetQueue the packet queue
     * @param packetHandler the packet handler
     * @param context the context of this dispatcher
     */
    public PacketDispatcher(final BlockingQueue<DebuggingPacket> packetQueue, final PacketHandler packetHandler,
            final Object context) {

        this.packetQueue = packetQueue;
        handler = packetHandler;

        // The tracer is looked up per context under the dispatcher's trace category.
        tracer = TracerFactory.get(context, "com.sap.jvm.debugging.controller.io.dispatcher");
    }

    // --- Runnable Implementation -----------------------------------------------------------------------------------------------

    @Override
    public void run() {
        try {
            tracer.tr("Dispatcher: Waiting for new packet...");
            // closed is volatile, so a stop() made on another thread is seen at the next check, at
            // most one polling period later.
            while (!closed) {
                // An InterruptedException is swallowed and the loop goes on, so interrupting this
                // thread does not end it; only stop() does.
                try {
                    // poll returns null on timeout; the loop then goes back to check closed.
                    final DebuggingPacket packet = packetQueue.poll(PacketDispatcher.POLLING_PERIOD_MS, TimeUnit.MILLISECONDS);
                    if (packet != null) {
                        tracer.tr("Dispatcher: Dispatching packet %s (type=%d) to run queue...", packet.getType(), packet
                                .getType().get());
                        SwingUtilities.invokeLater(new Dispatcher(handler, packet, tracer));
                        // Counts packets posted to the event queue, not packets already handled.
                        // Only this thread writes the field, so the unsynchronised increment does
                        // not lose counts.
                        dispatchedPackets++;
                        tracer.tr("Dispatcher: Waiting for new packet...");
                    }
                } catch (final InterruptedException e) {
                    // ignore
                }
            }
        } finally {
            tracer.tr("Dispatcher: Stopped.");
            // Set in finally, so isFinished() also becomes true if run() ends through an unchecked
            // exception.
            finished = true;
        }
    }

    // --- Controller Access Methods ---------------------------------------------------------------------------------------------

    public long getNrOfDispatchedPackets() {
        return dispatchedPackets;
    }

    public void stop() {
        tracer.tr("Dispatcher: Stopping...");
        // Does not wait for run() to end; callers can poll isFinished().
        closed = true;
    }

    public boolean isFinished() {
        return finished;
    }

    // --- Private Class ---------------------------------------------------------------------------------------------------------

    static private class Dispatcher implements Runnable {

        private final PacketHandler handler;
        private final DebuggingPacket packet;
        private final Tracer tracer;

        public Dispatcher(final PacketHandler handler, final DebuggingPacket packet, final Tracer tracer) {
            this.handler = handler;
            this.packet = packet;
            this.tracer = tracer;
        }

        @Override
        public void run() {
            tracer.tr("Dispatcher: Handling packet %s (type=%d)...", packet.getType(), packet.getType().get());
            // Runs on the event thread, so the handler can update Swing components directly.
            packet.dispatch(handler);
        }
    }
}
