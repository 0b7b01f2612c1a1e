package com.sap.jvm.debugging.controller.io;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.controller.packets.PacketHandler;
import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.tracing.TracerFactory;
import com.sap.jvm.util.concurrent.QueueHelper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * This class takes debugging packets from a queue and
 * puts dispatching tasks for them into a run queue; the tasks
 * delegate to the caller-provided {@link PacketHandler}.
 * 
 */
public final class PacketDispatcher implements Runnable {

    /** milliseconds between subsequent packet polls */
    public static final long POLLING_PERIOD_MS = 500;
    
    /** a switch to stop the dispatcher */
    private volatile boolean closed = false;
    
    /** indicates the stopped state of the dispatcher */
    private volatile boolean finished = false;
    
    /** A queue containing the packets to be dispatched */
    private final BlockingQueue<DebuggingPacket> packetQueue;
    
    /** the queue for the resulting dispatching tasks */
    private final BlockingQueue<Runnable> runQueue;
    
    /** the packet handler which will receive the actual status update packets */
    private final PacketHandler handler;
    
    /** the number of packets which have been dispatched */
    private volatile long dispatchedPackets = 0;

    /** used for logging purposes */
    private final Tracer tracer;

    /**
     * 
     * @param packets   the packet queue with all packets
     * @param run       the {@link Runnable} queue where dispatching tasks will be placed
     * @param handler   the {@link PacketHandler} which should receive the actual status update events
     * @param context   the context used for creating the tracer
     */
    public PacketDispatcher(final BlockingQueue<DebuggingPacket> packets, final BlockingQueue<Runnable> run, final PacketHandler handler, final Object context) {        
        packetQueue = packets;
        runQueue = run;
        this.handler = handler;
        tracer = TracerFactory.get(context, "com.sap.jvm.debugging.controller.io.dispatcher");
    }
    
    /**
     * Turns packets into dispatch tasks on the run queue, in the order they are taken, until
     * stopped.
     */
    public void run() {
        
        try {
            
            // continously take packets from the packet queue and add them to the run queue
            tracer.tr("Dispatcher: Waiting for new packet...");
            // Only stop() ends this loop; while no packets arrive the flag is rechecked at least
            // every POLLING_PERIOD_MS.
            while(!closed) {

                // Interrupts are ignored here, so they never end the loop.
                try {
                    DebuggingPacket packet = packetQueue.poll(POLLING_PERIOD_MS, TimeUnit.MILLISECONDS);
                    if(packet!=null) {
                        tracer.tr("Dispatcher: Dispatching packet %s (type=%d) to run queue...", packet.getType(), packet.getType().get());
                        QueueHelper.put(runQueue, new Dispatcher(handler, packet, tracer));
                        // Counts packets handed to the run queue, not packets already handled;
                        // only this loop increments it.
                        dispatchedPackets++;
                        tracer.tr("Dispatcher: Waiting for new packet...");
                    }
                }
                catch (InterruptedException e) {
                    // ignore, listen again
                }
            }
        }
        finally {
            tracer.tr("Dispatcher: Stopped.");
            // In finally, so isFinished() also turns true when the loop ends with an exception.
            finished = true;
        }
    }
    
    public long getNrOfDispatchedPackets() {
        return dispatchedPackets;
    }
    
    /**
     * Stops the dispatcher. 
     * 
     */
    public void stop() {
        tracer.tr("Dispatcher: Stopping...");
        // Only requests the stop; the loop sees it at its next check, and isFinished() tells when
        // it has actually ended.
        closed = true;
    }
    
    /**
     * @return <code>true</code> if the dispatcher does not receive any calls anymore
     */
    public boolean isFinished() {
        return finished;
    }

    /**
     * This is the {@link Runnable} which dispatches the packets.
     * It hands the packet to the packet handler. 
     * 
     */
    private static class Dispatcher implements Runnable {

        /** the packet handler */
        private final PacketHandler handler;
        
        /** the packet to dispatch */
        private final DebuggingPacket packet;
        
        /** used for logging purposes */
        private final Tracer tracer;
        
        /**
         * 
         * @param handler  the {@link PacketHandler} which should receive the actual status update events
         * @param packet   the packet to dispatch
         * @param tracer   used to log debug and error messages 
         */
        public Dispatcher(final PacketHandler handler, final DebuggingPacket packet, final Tracer tracer) {
            this.handler = handler;
            this.packet = packet;            
            this.tracer = tracer;
        }

        public void run() {
            tracer.tr("Dispatcher: Handling packet %s (type=%d)...", packet.getType(), packet.getType().get());
            // Runs on whichever thread takes this task from the run queue, not on the dispatcher
            // thread.
            packet.dispatch(handler);
        }
        
        @Override
        public String toString() {
            return "Dispatching: " + packet.getType();
        }
    }
}
