/*
 * Reads per-thread snapshots from a DiagBufReader. readThreadSnapshots takes the "ThreadSnapshots"
 * node count as the number of threads and builds one instance per nested "ThreadSnapshot" node.
 * Each instance holds the thread id and its time, memory, IO, state and app parts, each parsed by
 * its own class from the same reader. The getters return these shared part objects directly.
 */
package com.sap.vmc.core.impl.sapjvm.monitor.vm;

import com.sap.vmc.core.monitor.vm.ThreadAppInfo;
import com.sap.vmc.core.monitor.vm.ThreadIOInfo;
import com.sap.vmc.core.monitor.vm.ThreadMemoryInfo;
import com.sap.vmc.core.monitor.vm.ThreadSnapshot;
import com.sap.vmc.core.monitor.vm.ThreadStateInfo;
import com.sap.vmc.core.monitor.vm.ThreadTimeInfo;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

@Deprecated
public class ThreadSnapshotImpl implements ThreadSnapshot {

  private final int threadId;

  private final ThreadTimeInfo timeInfo;

  private final ThreadMemoryInfo memoryInfo;

  private final ThreadIOInfo ioInfo;

  private final ThreadStateInfo stateInfo;

  private final ThreadAppInfo appInfo;

  public static ThreadSnapshotImpl[] readThreadSnapshots(DiagBufReader reader) throws IOException {
    int nrOfThreads = reader.readNodeStart("ThreadSnapshots");
    ThreadSnapshotImpl[] result = new ThreadSnapshotImpl[nrOfThreads];
    for (int i = 0; i < nrOfThreads; i++) {
      result[i] = new ThreadSnapshotImpl(reader);
    }
    reader.readNodeEnd("ThreadSnapshots");
    return result;
  }

  ThreadSnapshotImpl(DiagBufReader reader) throws IOException {
    reader.readNodeStart("ThreadSnapshot");
    // The id arrives as a long and is narrowed to int.
    threadId = (int) reader.readLong();
    // The parts must be read in buffer order: time, memory, state, app. The IO part takes no
    // reader and consumes nothing, so it can sit anywhere in the sequence.
    timeInfo = new ThreadTimeInfoImpl(reader);
    memoryInfo = new ThreadMemoryInfoImpl(reader);
    ioInfo = new ThreadIOInfoImpl();
    stateInfo = new ThreadStateInfoImpl(reader);
    appInfo = new ThreadAppInfoImpl(reader);
    reader.readNodeEnd("ThreadSnapshot");
  }

  /**
   * {@inheritDoc}
   */
  public int getNumericalThreadId() {
    return threadId;
  }

  /**
   * {@inheritDoc}
   */
  public ThreadTimeInfo getThreadTimeInfo() {
    return timeInfo;
  }

  /**
   * {@inheritDoc}
   */
  public ThreadMemoryInfo getThreadMemoryInfo() {
    return memoryInfo;
  }

  /**
   * {@inheritDoc}
   */
  public ThreadIOInfo getThreadIOInfo() {
    return ioInfo;
  }

  /**
   * {@inheritDoc}
   */
  public ThreadStateInfo getThreadStateInfo() {
    return stateInfo;
  }

  /**
   * {@inheritDoc}
   */
  public ThreadAppInfo getThreadAppInfo() {
    return appInfo;
  }

}
