package com.sap.jvm.impl.monitor.remoteCluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sap.jvm.monitor.remoteCluster.RemoteCluster;

import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import org.junit.Test;

/**
 * jvmmond (RemoteServer) on a standard JDK: the remote cluster is served over RMI and reports the
 * local cluster as the extension API sees it.
 */
public class RemoteServerTest {

    @Test
    public void remoteClusterAnswersOverRmi() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        RemoteClusterImpl remoteCluster = new RemoteClusterImpl();
        Registry registry = LocateRegistry.createRegistry(port);
        try {
            registry.rebind("RemoteCluster", remoteCluster);

            RemoteCluster client = (RemoteCluster) LocateRegistry.getRegistry("localhost", port).lookup("RemoteCluster");
            assertNull(client.getClusterInfo());
            assertEquals(0, client.getVms(0).length);
            assertNull(client.getVm((int) ProcessHandle.current().pid()));
        } finally {
            UnicastRemoteObject.unexportObject(remoteCluster, true);
            UnicastRemoteObject.unexportObject(registry, true);
        }
    }
}
