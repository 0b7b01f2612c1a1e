/*
 * Reads lock-monitor records from a DiagBufReader: readMonitorInfos reads an outer "MonitorInfo"
 * node whose count gives the number of nested "MonitorInfo" nodes, one per monitor. Each record
 * holds a name, an address, an owner thread id, and the ids of locking and waiting threads. The
 * AsString getters resolve ids to thread names through VmInfo at call time, not at snapshot time.
 */
package com.sap.vmc.core.impl.sapjvm.monitor.vm;

import com.sap.vmc.core.monitor.vm.MonitorInfo;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

/**
 * All references to <code>null</code> are packed to -1
 * 
 */
@Deprecated
public class MonitorInfoImpl implements MonitorInfo {

  private final String monitorName;

  private final long address;

  private final int owner;

  private final int[] lockingThreads;

  private final int[] waitingThreads;

  public static MonitorInfoImpl[] readMonitorInfos(DiagBufReader reader) throws IOException {
    // The outer and inner nodes share the name "MonitorInfo". The outer one's return value is used
    // as the element count.
    int nrOfMonitors = reader.readNodeStart("MonitorInfo");
    MonitorInfoImpl[] result = new MonitorInfoImpl[nrOfMonitors];
    for (int i = 0; i < nrOfMonitors; i++) {
      result[i] = new MonitorInfoImpl(reader);
    }
    reader.readNodeEnd("MonitorInfo");
    return result;
  }

  MonitorInfoImpl(DiagBufReader reader) throws IOException {
    reader.readNodeStart("MonitorInfo");
    monitorName = reader.readString();
    address = reader.readLong();
    // Thread ids arrive as longs and are narrowed to int.
    owner = (int) reader.readLong();
    // Each id list is prefixed by an int count, and the ids follow as longs. A count of 0 gives an
    // empty array.
    int nrOfLockingThreads = reader.readInt();
    lockingThreads = new int[nrOfLockingThreads];
    for (int i = 0; i < nrOfLockingThreads; i++) {
      lockingThreads[i] = (int) reader.readLong();
    }
    int nrOfWaitingThreads = reader.readInt();
    waitingThreads = new int[nrOfWaitingThreads];
    for (int i = 0; i < nrOfWaitingThreads; i++) {
      waitingThreads[i] = (int) reader.readLong();
    }
    reader.readNodeEnd("MonitorInfo");
  }

  /**
   * {@inheritDoc}
   */
  public String getMonitorName() {
    return monitorName;
  }

  /**
   * {@inheritDoc}
   */
  public long getAddress() {
    return address;
  }

  /**
   * {@inheritDoc}
   */
  public int getOwner() {
    return owner;
  }

  /**
   * {@inheritDoc}
   */
  public String getOwnerAsString() {
    // The -1 sentinel maps to null. Any other id triggers a live lookup of the thread's current
    // name.
    if (owner == -1) return null;
    return com.sap.vmc.core.monitor.vm.VmInfo.getThreadStateInfo(owner).getThreadName();
  }

  /**
   * {@inheritDoc}
   */
  public int[] getWaitingThreads() {
    return waitingThreads.clone();
  }

  /**
   * {@inheritDoc}
   */
  public String[] getWaitingThreadsAsString() {
    return getIdsAsStrings(waitingThreads);
  }

  /**
   * {@inheritDoc}
   */
  public int[] getLockingThreads() {
    return lockingThreads.clone();
  }

  /**
   * {@inheritDoc}
   */
  public String[] getLockingThreadsAsString() {
    return getIdsAsStrings(lockingThreads);
  }

  /**
   * Looks up each id in turn with no -1 check, so the result has the same length and order as the
   * input array.
   */
  private static String[] getIdsAsStrings(int[] ids) {
    String[] result = new String[ids.length];
    for (int i = 0; i < ids.length; i++) {
      result[i] = com.sap.vmc.core.monitor.vm.VmInfo.getThreadStateInfo(ids[i]).getThreadName();
    }
    return result;
  }

}
