/*
 * Serves a RemoteClusterImpl from an RMI registry on a free port and looks it up through a client
 * stub. It checks that the test's own process appears among the cluster infos and can be reached
 * as a VM by its pid. Both remote objects are unexported at the end, whether or not the checks
 * pass.
 */
package com.sap.jvm.impl.monitor.remoteCluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.jvm.monitor.cluster.ProcessClusterInfo;
import com.sap.jvm.monitor.remoteCluster.RemoteCluster;

import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;

import org.junit.Test;

/**
 * jvmmond (RemoteServer) on a standard JDK: the remote cluster is served over RMI and reports the
 * local clusters as the extension API sees them, with their VMs.
 */
public class RemoteServerTest {

    @Test
    public void remoteClusterAnswersOverRmi() throws Exception {
        int port;
        // Port 0 lets the system pick a free port; the socket is closed right away so the registry
        // can bind that port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        RemoteClusterImpl remoteCluster = new RemoteClusterImpl();
        Registry registry = LocateRegistry.createRegistry(port);
        try {
            registry.rebind("RemoteCluster", remoteCluster);

            // The lookup goes through a registry stub, so every call below is a remote call.
            RemoteCluster client = (RemoteCluster) LocateRegistry.getRegistry("localhost", port).lookup("RemoteCluster");
            int pid = (int) ProcessHandle.current().pid();
            assertTrue(Arrays.stream(client.getClusterInfo()).anyMatch(info -> ((ProcessClusterInfo) info).getProcessId() == pid));
            assertEquals(0, client.getVms(0).length);
            // getVm(pid) returns a value that getVm accepts back, and that VM's state must report
            // the same pid.
            assertEquals(pid, client.getVm(client.getVm(pid)).getStateInfo().getPid());
        } finally {
            // true forces unexport even while calls are in progress.
            UnicastRemoteObject.unexportObject(remoteCluster, true);
            UnicastRemoteObject.unexportObject(registry, true);
        }
    }
}
