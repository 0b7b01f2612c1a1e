/*
 * Walks a snapshot's event stream and yields one thread dump item at a time as a ThreadDumpValue.
 * The constructor gets an event reader from the snapshot, sizes the progress reporter by the
 * reader's packet count and registers itself as the reader's thread dump handler, so handle stores
 * each dump the reader delivers. next repeatedly calls nextOrRead, which first steps through the
 * items of the current dump and only reads another packet once they are used up. The reader is
 * closed when the packets run out or reading fails.
 */
package com.sap.jvm.profiling.snapshot.impl.thread;

import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.impl.resource.BasicValueIterator;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpValue;
import com.sap.jvm.profiling.thread.ThreadDump;
import com.sap.jvm.profiling.thread.event.ThreadDumpEventHandler;
import com.sap.jvm.profiling.thread.response.ThreadDumpResponse;

import java.io.IOException;

/**
 * Iterates over the thread dump items of all thread dump responses read from a
 * snapshot.
 */
public final class ThreadDumpValueIterator implements
    BasicValueIterator<ThreadDumpValue>, ThreadDumpEventHandler {
  /**
   * Dump whose items are being walked; null between dumps. Set only by handle and cleared by
   * nextThread or nextOrRead.
   */
  private ThreadDump threadDump;
  /**
   * Index into the current dump's items; -1 before the first item, so the first increment in
   * nextThread lands on 0.
   */
  private int currentThreadIndex;
  private final ResourceName name;
  private final ProfilingReader reader;
  private final ProgressReporter reporter;

  public ThreadDumpValueIterator(final Snapshot snapshot,
      final ResourceName resourceName, final ProgressReporter reporter,
      final String reporterText) throws OperationCanceledException {
    this.name = resourceName;
    this.reader = snapshot.getEventReader(reporter);
    this.reporter = reporter;
    // The total is the number of packets, matching the read-packet count later passed to report,
    // so progress runs from 0 to that total.
    this.reporter.setWork(reporterText, this.reader.getNrOfPacketsToRead());
    this.reader.registerThreadDumpEventHandler(this);
  }

  public ThreadDumpValueIterator(ResourceName name,
      ProgressReporter reporter, String reporterText)
      throws OperationCanceledException {
    this(SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(
        name), name, reporter, reporterText);
  }

  /**
   * True only when a dump is held and the index lies inside its item array; getValue and
   * getThreadIndex return null or -1 otherwise.
   */
  protected boolean isValid() {
    return (threadDump != null) && currentThreadIndex >= 0
        && currentThreadIndex < threadDump.getThreadDumpItems().length;
  }

  public ThreadDumpValue getValue() {
    if (isValid()) {
      return new ThreadDumpValueImpl(threadDump.getThreadDumpItems()[currentThreadIndex],
          reader.getSession());
    } else {
      return null;
    }
  }

  public ThreadDump getThreadDump() {
    return threadDump;
  }

  public int getThreadIndex() {
    if (isValid()) {
      return threadDump.getThreadDumpItems()[currentThreadIndex]
          .getThreadIndex();
    }
    return -1;
  }

  public ThreadDumpValue getEmptyValue() {
    return ThreadDumpValueImpl.EMPTY;
  }

  public void handle(ThreadDumpResponse response) {
    threadDump = response.getThreadDump();
  }

  public ProgressReporter getReporter() {
    return reporter;
  }

  /**
   * A result of 1 means a packet was read without yielding a thread, so the loop keeps reading. It
   * returns true on the first 0 and false once nextOrRead reports 2.
   */
  public boolean next() throws IOException, OperationCanceledException {
    int result;
    while ((result = nextOrRead()) != 2) {
      if (result == 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns 0 if positioned on a thread, 1 if a packet was read without
   * yielding a thread and 2 if no more packets are available.
   */
  public int nextOrRead() throws IOException {
    if (nextThread()) {
      return 0;
    }
    // Resetting before the read means a dump handed to handle while the packet is read starts at
    // index 0 when nextThread increments. For example, a dump with three items yields indices 0, 1
    // and 2, then falls back here.
    threadDump = null;
    currentThreadIndex = -1;
    try {
      if (reader.nextPacket() != null) {
        // A false answer from the reporter ends the iteration with OperationCanceledException.
        if (!reporter.report(reader.getNrOfReadPackets())) {
          throw new OperationCanceledException();
        }
        // A packet without a thread dump, or with one that has no items, returns 1 so the caller
        // reads again.
        return nextThread() ? 0 : 1;
      }
    } catch (IOException e) {
      // The reader is closed before the read error is passed on, so the caller does not have to
      // close it.
      reader.close();
      throw e;
    }
    reader.close();
    return 2;
  }

  /**
   * Moves to the next item of the current dump. When the items run out it drops the dump, so the
   * caller must read a new packet.
   */
  protected boolean nextThread() {
    if (threadDump != null) {
      ++currentThreadIndex;
      if (currentThreadIndex < threadDump.getThreadDumpItems().length) {
        return true;
      }
      currentThreadIndex = -1;
      threadDump = null;
    }
    return false;
  }

  public ProfilingReader getEventReader() {
    return reader;
  }

  public ResourceName getResourceName() {
    return name;
  }

  public ResourceName getDependent() {
    return null;
  }

  public boolean usesEvents() {
    return false;
  }
}
