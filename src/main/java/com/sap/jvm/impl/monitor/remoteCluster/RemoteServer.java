/*
 * Command-line entry point that reads an optional -port argument and creates an RMI registry on
 * that port, or on the default registry port. It binds a RemoteClusterImpl under the name
 * RemoteCluster and then keeps the process alive.
 */
package com.sap.jvm.impl.monitor.remoteCluster;

import com.sap.jvm.monitor.remoteCluster.RemoteCluster;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

public class RemoteServer {
	public static void main(String[] args) {
		int port = Registry.REGISTRY_PORT;
		// Only -port with a numeric value is accepted. Any other argument, a missing value or a
		// non-number prints a message and exits with status 1. If -port appears twice, the last
		// value wins.
		for(int i = 0; i < args.length; i++) {
			if(args[i].equals("-port")) {
				if(i + 1 < args.length) {
					try {
						port = Integer.parseInt(args[++i]);
					} catch(NumberFormatException nfe) {
						System.err.println("jvmmond: port is not a number");
						System.exit(1);
					}
				} else {
					System.err.println("jvmmond: -port option requires argument");
					System.exit(1);
				}
			} else {
				System.err.println("Usage: jvmmond [-port num]");
				System.exit(1);
			}
		}
		
		try {
			RemoteCluster remoteCluster = new RemoteClusterImpl();
			Registry registry = LocateRegistry.createRegistry(port);
			registry.rebind("RemoteCluster", remoteCluster);
			System.out.println("jvmmond listening on port " + port);
		} catch(RemoteException e) {
			System.err.println("jvmmond: Unexpected exception:");
			e.printStackTrace();
			System.exit(1);
		}
		// Blocks the main thread forever and ignores interrupts, so the process keeps serving
		// until it is killed.
		while(true) {
			try {
				Thread.sleep(Long.MAX_VALUE);
			} catch(InterruptedException e) {
			}
		}
	}
}
