/*
 * Moves packets from the packet queue onto the run queue, wrapping each one in a task that calls
 * packet.dispatch(handler) on whichever thread later runs that task, not on the dispatcher thread.
 * run() waits on the packet queue in polls of at most 500 ms, so stop(), which only sets a
 * volatile flag, takes effect within one period. Interrupts are swallowed, so interrupting the
 * thread does not end the loop. finished turns true in the finally block once run() exits.
 */
package com.sap.jvm.debugging.controller.io;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.controller.packets.PacketHandler;
import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.tracing.TracerFactory;
import com.sap.jvm.util.concurrent.QueueHelper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * This class is responsible for
 * dispatching packets to a 
 * packet handler. The handling
 * is delegated to a run queue.
 *
 */
public final class PacketDispatcher implements Runnable {
	
	/**
	 * Longest single wait on an empty packet queue, and so the longest delay between stop() and
	 * run() leaving its loop.
	 */
	public static final long POLLING_PERIOD_MS = 500;
	
	private volatile boolean closed = false;
	
	private volatile boolean finished = false;
	
	// The packet queue
	private final BlockingQueue<DebuggingPacket> packetQueue;
	
	// The run-queue
	private final BlockingQueue<Runnable> runQueue;
	
	// The packet handler
	private final PacketHandler handler;
	
	private volatile long dispatchedPackets = 0;
	
	private final Tracer tracer;
	
	public PacketDispatcher(BlockingQueue<DebuggingPacket> packets, BlockingQueue<Runnable> run, PacketHandler handler, Object context) {
		this.packetQueue = packets;
		this.runQueue = run;
		this.handler = handler;
		this.tracer = TracerFactory.get(context, "com.sap.jvm.debugging.controller.io.dispatcher");
	}

	public void run() {
		try {
		    tracer.tr("Dispatcher: Waiting for new packet...");
		    
			while (!closed) {
				// Wait for packets to dispatch...
				try {
					// Returns null on timeout; the loop then rechecks closed before waiting again.
					DebuggingPacket packet = packetQueue.poll(POLLING_PERIOD_MS, TimeUnit.MILLISECONDS);
					if (packet != null) {
					    tracer.tr("Dispatcher: Dispatching packet %s (type=%d) to run queue...", packet.getType(), packet.getType().get());
						QueueHelper.put(runQueue, new Dispatcher(handler, packet, tracer));
						// Only the dispatcher thread writes this counter; volatile lets other
						// threads read the latest value.
						++dispatchedPackets;
						
						tracer.tr("Dispatcher: Waiting for new packet...");
					}
				} catch (InterruptedException ex) {
					// Ignored
				}
			}
		} finally {
	        tracer.tr("Dispatcher: Stopped.");
			// Set whether the loop ended through stop() or through an exception thrown while
			// enqueuing.
			finished = true;
		}
	}
	
	public long getNrOfDispatchedPackets() {
		return dispatchedPackets;
	}
	
	public void stop() {
		tracer.tr("Dispatcher: Stopping...");
	    closed = true;
	}
	
	public boolean isFinished() {
	    return finished;
	}
	
	/**
	 * Deferred work item: holds the handler and packet until the run queue's consumer executes it.
	 */
	private static class Dispatcher implements Runnable {

		private final PacketHandler handler;
		private final DebuggingPacket packet;
		private final Tracer tracer;
		
		public Dispatcher(PacketHandler handler, DebuggingPacket packet, Tracer tracer) {
			this.handler = handler;
			this.packet = packet;
			this.tracer = tracer;
		}
		
		public void run() {
			tracer.tr("Dispatcher: Handling packet %s (type=%d)...", packet.getType(), packet.getType().get());
			packet.dispatch(handler);
		}
		
		@Override
		public String toString() {
			return "Dispatching: " + packet.getType();
		}
		
	}
	
}
