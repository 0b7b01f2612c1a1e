/*
 * Reads per-thread deadlock records from a diagnosis buffer. Each record is a "DeadlockedThread"
 * node holding, in order, the thread id, the address of the lock it waits for, the lock name, and
 * the id of that lock's owner. The two static readers wrap a run of such records in a
 * "DeadlockedThreads" or "WaitingThreads" node, whose start gives the count. DeadlockImpl calls
 * the two readers in that order. The deadlocked and waiting lists therefore share one record
 * layout and differ only in the name of the node that encloses them.
 */
package com.sap.jvm.impl.monitor.thread;

import com.sap.jvm.monitor.thread.DeadlockedThread;
import com.sap.jvm.util.diag.DiagBufReader;

import java.io.IOException;

/**
 * Class that implements DeadlockedThread.
 */
public class DeadlockedThreadImpl implements DeadlockedThread {
  /** The id of the thread. */
  private final long id;
  
  /** The address of the lock, the thread is waiting for. */
  private final long lockAddress;
  
  /** The name of the lock. */
  private final String lockName;
  
  /** 
   * The id of the thread, holding the lock, this thread is waiting for.
   */
  private final long lockOwnerId;
  
  /**
   * Creates a new deadlocked thread instance that is derived from a given
   * diagnosis buffer.
   * 
   * @param reader the buffer to read the deadlocked thread from
   * @throws IOException if the diagnosis buffer does not contain a deadlocked
   *         thread information
   */
  private DeadlockedThreadImpl(DiagBufReader reader) throws IOException {
    // The four fields below must be read in this exact order, because the buffer is consumed one
    // value after another.
    reader.readNodeStart("DeadlockedThread");
    this.id = reader.readLong();
    this.lockAddress = reader.readLong();
    this.lockName = reader.readString();
    this.lockOwnerId = reader.readLong();
    // The closing marker is consumed here so that the next record, or the list's closing node,
    // starts at the reader's position.
    reader.readNodeEnd("DeadlockedThread");
  }

  /**
   * {@inheritDoc}
   */
  public long getId() {
    return id;
  }

  /**
   * {@inheritDoc}
   */
  public long getLockAddress() {
    return lockAddress;
  }

  /**
   * {@inheritDoc}
   */
  public String getLockName() {
    return lockName;
  }

  /**
   * {@inheritDoc}
   */
  public long getLockOwner() {
    return lockOwnerId;
  }

  /**
   * Reads a collection of deadlocked threads from a given diagnosis buffer and
   * returns an array containing the created deadlocked thread instances.
   * 
   * @param reader the diagnosis buffer to read the deadlocked threads from
   * @return a collection of deadlocked threads
   * @throws IOException if the diagnosis buffer does not contain a collection 
   *         of deadlocked threads information
   */
  public static DeadlockedThreadImpl[] readDeadlockedThreads(DiagBufReader reader)
      throws IOException {
    // The count comes from the node start; for example, a count of 2 makes the loop read two
    // complete records back to back.
    int nrOfThreads = reader.readNodeStart("DeadlockedThreads");
    DeadlockedThreadImpl[] result = new DeadlockedThreadImpl[nrOfThreads];
    for (int i = 0; i < nrOfThreads; i++) {
      result[i] = new DeadlockedThreadImpl(reader);
    }
    // Read only after the last record, which leaves the reader at the following node; in
    // DeadlockImpl that node is the WaitingThreads list.
    reader.readNodeEnd("DeadlockedThreads");
    return result;
  }
  
  /**
   * Reads a collection of waiting threads from a given diagnosis buffer and
   * returns an array containing the created deadlocked thread instances.
   * 
   * @param reader the diagnosis buffer to read the waiting threads from
   * @return a collection of waiting threads
   * @throws IOException if the diagnosis buffer does not contain a collection 
   *         of waiting threads information
   */
  public static DeadlockedThreadImpl[] readWaitingThreads(DiagBufReader reader)
      throws IOException {
    // Waiting threads use the same record as deadlocked ones, so getLockOwner gives the id of the
    // thread holding the lock each one waits for.
    int nrOfThreads = reader.readNodeStart("WaitingThreads");
    DeadlockedThreadImpl[] result = new DeadlockedThreadImpl[nrOfThreads];
    for (int i = 0; i < nrOfThreads; i++) {
      result[i] = new DeadlockedThreadImpl(reader);
    }
    reader.readNodeEnd("WaitingThreads");
    return result;
  }
}
