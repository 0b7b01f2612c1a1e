/*
 * Holds a transferred-IO value fixed at -1, since nothing is read from the diagnostic buffer for
 * it.
 */
package com.sap.vmc.core.impl.sapjvm.monitor.vm;

import com.sap.vmc.core.monitor.vm.ThreadIOInfo;

@Deprecated
public class ThreadIOInfoImpl implements ThreadIOInfo {

  private final long transferedIO;

  ThreadIOInfoImpl() {
    transferedIO = -1;
  }

  /**
   * {@inheritDoc}
   */
  public long getTransferedIO() {
    return transferedIO;
  }
}
