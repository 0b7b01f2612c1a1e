/*
 * Wraps a started master Process and forwards forced and normal destruction and member listing to
 * APIFactory, passing the master process each time.
 */
package com.sap.jvm.util;

import com.sap.jvm.APIFactory;

public class ProcessGroup {
  private Process masterProcess;

  public ProcessGroup(Process masterProcess) {
    this.masterProcess = masterProcess;
  }

  public Process getMaster() {
    return masterProcess;
  }

  public void destroy() {
    APIFactory.destroyProcessGroup(masterProcess);
  }

  public void destroyForcibly() {
    APIFactory.destroyProcessGroupForcibly(masterProcess);
  }

  public long[] getMembers() {
    return APIFactory.getProcessGroupMembers(masterProcess);
  }
}
