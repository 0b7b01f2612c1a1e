/*
 * Reads a profiling file packet by packet and reports the reentrant-lock enter events for which no
 * later entered event from the same thread was recorded. main requires exactly one file argument,
 * wraps it in a GenericPacketReader and closes the reader in a finally block, which also removes
 * any temporary extraction directory. Pending enter events are kept in arrival order and printed
 * at the end through a DetailedProfilingPrintStream.
 */
package com.sap.jvm.profiling.tools;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.DetailedProfilingPrintStream;
import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.sync.event.ReentrantLockEnterEvent;
import com.sap.jvm.profiling.sync.event.ReentrantLockEnteredEvent;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

public class FindBlockingReentrantLocks {

  public static void main(String[] args) throws Exception {
    if (args.length != 1) {
      System.out.println("FindBlockingRecursiveLocks <prf-file>");
      return;
    }
    GenericPacketReader reader = new GenericPacketReader(args[0]);
    try {
      dumpPackets(reader);
    } finally {
      reader.close();
    }
  }

  private static void dumpPackets(GenericPacketReader reader) throws IOException {
    ProfilingSession session = reader.getSession();
    LinkedList<ReentrantLockEnterEvent> blockEvents = new LinkedList<ReentrantLockEnterEvent>();
    ProfilingPacket packet = null;
    while ((packet = reader.nextPacket()) != null) {
      if (packet instanceof ReentrantLockEnterEvent) {
        blockEvents.add((ReentrantLockEnterEvent)packet);
      } else if (packet instanceof ReentrantLockEnteredEvent) {
        ReentrantLockEnteredEvent e = (ReentrantLockEnteredEvent)packet;
        // An entered event clears every pending enter event of the same thread, not just the
        // oldest: with enters from thread 3 at packets 5 and 9 and an entered at packet 12, both
        // are dropped.
        for (Iterator<ReentrantLockEnterEvent> it = blockEvents.iterator(); it.hasNext();) {
          ReentrantLockEnterEvent e2 = it.next();
          if (e2.getThreadIndex() == e.getThreadIndex()) {
            it.remove();
          }
        }
      }
    }

    // Printing waits until the whole file is read, because an enter event only counts as
    // unresolved once no later entered event can remove it.
    DetailedProfilingPrintStream stream = new DetailedProfilingPrintStream(System.out, 4, 10000, session);
    for (ReentrantLockEnterEvent e : blockEvents) {
      e.print(stream);
    }
    stream.flush();
  }
}
