/*
 * Moves packets from a queue to the SWT UI thread. Its run loop, on its own thread, waits up to
 * 500 ms for each packet and posts it in a Dispatcher wrapper with Display.asyncExec. The wrapper
 * then makes the packet dispatch itself to the PacketHandler on the UI thread. stop() only sets a
 * flag, so the loop ends after the current poll, and finished is set on the way out.
 */
package com.sap.jvm.debugging.ui.connection;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.controller.packets.PacketHandler;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.tracing.Tracer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Display;

public final class PacketDispatcher implements Runnable
{
    /**
     * Runs on the UI thread, so the handler is called there and not on the polling thread.
     */
    private static class Dispatcher implements Runnable
    {
        private final PacketHandler handler;

        private final DebuggingPacket packet;

        private final Tracer tracer;

        public Dispatcher(PacketHandler handler, DebuggingPacket packet, Tracer tracer)
        {
            this.handler = handler;
            this.packet = packet;
            this.tracer = tracer;
        }

        public void run()
        {
            tracer.debug("Dispatcher: Handling packet %s (type=%d)...", packet.getType(), packet.getType().get());
            packet.dispatch(handler);
        }
    }

    /**
     * Bounds how long stop() takes to be noticed while the queue stays empty.
     */
    public static final long POLLING_PERIOD_MS = 500;

    private volatile boolean closed = false;

    private volatile boolean finished = false;

    private final BlockingQueue<DebuggingPacket> packetQueue;

    private final PacketHandler handler;

    /**
     * Written only by the run thread; it counts packets posted to the display, which may not have
     * been handled yet.
     */
    private volatile long dispatchedPackets = 0;

    private final Tracer tracer;

    public PacketDispatcher(BlockingQueue<DebuggingPacket> packets, PacketHandler handler, Object context)
    {
        this.packetQueue = packets;
        this.handler = handler;
        this.tracer = Trace.get("com.sap.jvm.debugging.controller.io.dispatcher", context);
    }

    public void run()
    {
        try
        {
            DebuggingPacket packet;
            tracer.debug("Dispatcher: Waiting for new packet...");
            while (!closed)
            {
                try
                {
                    // A null result means the wait ran out, and the loop just rechecks closed. An
                    // interrupt is caught and ignored, so only stop() ends the loop.
                    packet = packetQueue.poll(POLLING_PERIOD_MS, TimeUnit.MILLISECONDS);
                    if (packet != null)
                    {
                        tracer.debug("Dispatcher: Dispatching packet %s (type=%d) to run queue...", packet.getType(), packet.getType().get());
                        Display.getDefault().asyncExec(new Dispatcher(handler, packet, tracer));
                        dispatchedPackets++;
                        tracer.debug("Dispatcher: Waiting for new packet...");
                    }
                }
                catch (InterruptedException e)
                {
                    // nop
                }
            }
        }
        finally
        {
            tracer.debug("Dispatcher: Stopped.");
            finished = true;
        }
    }

    public long getNrOfDispatchedPackets()
    {
        return dispatchedPackets;
    }

    public void stop()
    {
        this.closed = true;
    }

    public boolean isFinished()
    {
        return finished;
    }

}
