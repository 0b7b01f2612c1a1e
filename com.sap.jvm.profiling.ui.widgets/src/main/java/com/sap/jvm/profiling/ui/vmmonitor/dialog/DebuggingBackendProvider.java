/*
 * Wraps a RemoteDebuggingBackendProvider stub fetched from an RMI registry, so the UI can ask a
 * remote host to start a debugging backend and learn the port it uses.
 */
package com.sap.jvm.profiling.ui.vmmonitor.dialog;

import com.sap.jvm.inspector.debugging.RemoteDebuggingBackendProvider;
import com.sap.jvm.tracing.Trace;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

public final class DebuggingBackendProvider {

  private final RemoteDebuggingBackendProvider provider;

  public DebuggingBackendProvider(String hostname, int port) throws RemoteException {
    try {
      Registry registry = LocateRegistry.getRegistry(hostname, port);
      provider = (RemoteDebuggingBackendProvider) registry.lookup("RemoteDebuggingProvider");
    } catch (NotBoundException e) {
      RemoteException re = new RemoteException();
      re.initCause(e);
      throw re;
    }
  }

  /**
   * Returns the port reported by the remote provider. A RemoteException is traced and turned into
   * -1, so callers must check for that value.
   */
  public int createDebuggingBackend(String debuggeeHost, int debugeePort, boolean waitForStart) {
    try {
      int debuggerPort = provider.createDebuggingBackend(debuggeeHost, debugeePort, waitForStart);
      return debuggerPort;
    } catch (RemoteException e) {
      Trace.error(e, "Error while remotely starting debugging backend");
      return -1;
    }
  }

}
