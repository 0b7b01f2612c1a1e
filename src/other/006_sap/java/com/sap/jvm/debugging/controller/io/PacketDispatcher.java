/*
 * Hands debugging packets from a packet queue to a run queue, wrapping each one in a task that
 * dispatches it to the handler when another thread runs it. run loops until stop sets the closed
 * flag. It polls with a 500 ms timeout, so the flag is rechecked at least that often even when no
 * packets arrive. The loop counts the packets it hands over, and isFinished reports whether it has
 * exited.
 */
package com.sap.jvm.debugging.controller.io;

import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.controller.packets.PacketHandler;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.util.concurrent.QueueHelper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public final class PacketDispatcher implements Runnable {
  public static final long POLLING_PERIOD_MS = 500;

  private volatile boolean closed = false;
  private volatile boolean finished = false;
  private final BlockingQueue<DebuggingPacket> packetQueue;
  private final BlockingQueue<Runnable> runQueue;
  private final PacketHandler handler;
  /**
   * Volatile so other threads read a current value. It is incremented only inside run.
   */
  private volatile long dispatchedPackets = 0;
  private final Tracer tracer;

  public PacketDispatcher(BlockingQueue<DebuggingPacket> packets, BlockingQueue<Runnable> run, PacketHandler handler, Object context) {
    this.packetQueue = packets;
    this.runQueue = run;
    this.handler = handler;
    this.tracer = Trace.get("com.sap.jvm.debugging.controller.io.dispatcher", context);
  }

  public void run() {
    try {
      tracer.debug("Dispatcher: Waiting for new packet...");

      while (!closed) {
        // Interrupts are swallowed; only stop ends the loop.
        try {

          // The timed poll bounds how long a stop call can go unnoticed.
          DebuggingPacket packet = packetQueue.poll(POLLING_PERIOD_MS, TimeUnit.MILLISECONDS);
          if (packet != null) {
            tracer.debug("Dispatcher: Dispatching packet %s (type=%d) to run queue...", packet.getType(), packet.getType().get());

            QueueHelper.put(runQueue, new Dispatcher(handler, packet, tracer));
            // A packet is counted only after it has been handed to the run queue.
            dispatchedPackets++;

            tracer.debug("Dispatcher: Waiting for new packet...");
          }
        } catch (InterruptedException ignore) {
        }
      }
    } finally {
      tracer.debug("Dispatcher: Stopped.");
      // Set in finally, so isFinished turns true even if an exception escapes the loop.
      finished = true;
    }
  }

  public long getNrOfDispatchedPackets() {
    return dispatchedPackets;
  }

  public void stop() {
    tracer.debug("Dispatcher: Stopping...");
    closed = true;
  }

  public boolean isFinished() {
    return finished;
  }

  /**
   * Defers the handling to whichever thread takes this task from the run queue, so the dispatcher
   * loop never runs the handler itself.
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
      tracer.debug("Dispatcher: Handling packet %s (type=%d)...", packet.getType(), packet.getType().get());
      packet.dispatch(handler);
    }

    public String toString() {
      return "Dispatching: " + packet.getType();
    }
  }
}
