/*
 * Builds deadlock descriptions from a diagnosis buffer. readDeadlocks opens a "Deadlocks" node
 * whose start gives the number of entries. Each DeadlockImpl then reads one "Deadlock" node that
 * holds a list of deadlocked threads followed by a list of waiting threads. Every deadlock read in
 * one call is stamped with the same detection number from a class-wide counter. The reads must
 * follow the node order in the buffer exactly.
 */
package com.sap.jvm.impl.monitor.thread;

import com.sap.jvm.monitor.thread.Deadlock;
import com.sap.jvm.monitor.thread.DeadlockedThread;
import com.sap.jvm.util.diag.DiagBufReader;

import java.io.IOException;

/**
 * Handler for deadlock monitor that provides structured information about
 * deadlocks.
 */
public class DeadlockImpl implements Deadlock {
  /** The array of threads involved into the deadlock. */
  private final DeadlockedThread[] threads;

  /** The array of all threads waiting for one of the deadlocked threads. */
  private final DeadlockedThread[] waitingThreads;
  
  /** Counts the number of detection of deadlocks. */
  private static long globalDetectionCounter = 0;
  
  /** Describes the detection in which this deadlock occurred. */
  private long detectionCount;
  
  /**
   * Creates a new deadlock instance that is derived from a given diagnosis
   * buffer.
   * 
   * @param reader the buffer to read the deadlock from
   * @param nrOfDetection corresponding detection in which the buffer has been
   *        created.
   * @throws IOException if the diagnosis buffer does not contain a deadlock
   *         information
   */
  private DeadlockImpl(DiagBufReader reader, long nrOfDetection) throws IOException {
    // Node names must match the buffer's markers in order; per the documented contract, a buffer
    // that does not hold this layout leads to an IOException.
    reader.readNodeStart("Deadlock");
    this.threads = DeadlockedThreadImpl.readDeadlockedThreads(reader);
    // The waiting threads come after the deadlocked threads in the buffer, so these two reads
    // cannot be swapped.
    this.waitingThreads = DeadlockedThreadImpl.readWaitingThreads(reader);
    this.detectionCount = nrOfDetection;
    reader.readNodeEnd("Deadlock");
  }

  /**
   * {@inheritDoc}
   */
  public DeadlockedThread[] getThreads() {
    return threads;
  }

  /**
   * {@inheritDoc}
   */
  public DeadlockedThread[] getWaitingThreads() {
    return waitingThreads;
  }
  
  /**
   * Reads a collection of deadlocks from a given diagnosis buffer and returns
   * an array of the created deadlocks.
   * 
   * @param reader the diagnosis buffer to read the deadlock from
   * @return the content of the buffer as a deadlock.
   * @throws IOException if the diagnosis buffer does not contain a deadlocks
   *         information
   */
  public static DeadlockImpl[] readDeadlocks(DiagBufReader reader)
      throws IOException {
    // The value from readNodeStart is the number of deadlocks and sets the array length; zero
    // gives an empty array, but a detection number is still used up.
    int nrOfDeadlocks = reader.readNodeStart("Deadlocks");
    DeadlockImpl[] result = new DeadlockImpl[nrOfDeadlocks];
    // The counter advances once per call before any deadlock is read; for example, the first call
    // stamps its deadlocks with 1 and the second with 2, even if a read fails partway.
    globalDetectionCounter++;
    long detectionCount = globalDetectionCounter;
    for (int i = 0; i < nrOfDeadlocks; i++) {
      result[i] = new DeadlockImpl(reader, detectionCount);
    }
    reader.readNodeEnd("Deadlocks");
    return result;
  }
}
