/*
 * Starts the jvmmond server: it parses the command line, optionally obtains a password, picks RMI
 * socket factories, creates a registry and binds the profiling, board, cluster, internals and
 * debugging remote objects in it. All remote objects share the same client and server factories,
 * so a password or port range applies to each of them. After printing the port, and the password
 * when it was generated, the main thread only waits on the error queue and ends the process when
 * an entry arrives.
 */
package com.sap.jvm.tools.monitor.jvmmond;

import com.sap.jvm.impl.monitor.remoteCluster.RemoteClusterImpl;
import com.sap.jvm.impl.monitor.remoteCluster.secure.XorClientSocketFactory;
import com.sap.jvm.impl.monitor.remoteCluster.secure.XorServerSocketFactory;
import com.sap.jvm.inspector.InspectorRemoteInfo;
import com.sap.jvm.inspector.debugging.RemoteDebuggingBackendProvider;
import com.sap.jvm.inspector.filesocket.remote.RemoteFileSocketConnection;
import com.sap.jvm.inspector.impl.board.remote.RemoteBoardProviderEx;
import com.sap.jvm.inspector.impl.board.remote.RemoteBoardProviderImpl;
import com.sap.jvm.inspector.jvmmon.JvmmondUtils;
import com.sap.jvm.inspector.natives.InspectorNatives;
import com.sap.jvm.internals.InternalsProviderFactory;
import com.sap.jvm.internals.RemoteInternalsProvider;
import com.sap.jvm.monitor.vm.ErrorQueue;
import com.sap.jvm.monitor.vm.ErrorQueueEntry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.security.SecureRandom;

/**
 * This class implements the server side that answers
 * all questions of the monitoring/supervision clients.
 * 
 */
public class RemoteServer {

  private static final int NUM_XOR_CHARS = 32;

  /**
   * Main method, starting the RMI server.
   * @param args
   *          Command line parameters, [-port &lt;num&gt;] allowed.
   */
  public static void main(String[] args) {

    int port = 1099;
    boolean passwordStdOut = false;
    boolean passwordStdIn = false;
    boolean useNewServer = false;
    
    boolean portSpecified = false;

    // Options may come in any order. Any unknown option prints usage and exits with status 1, as
    // does -port without a following number.
    for (int i = 0; i < args.length; i++) {
      if (args[i].equals("-port")) {
        if (i + 1 < args.length) {
          try {
            port = Integer.parseInt(args[++i]);
          } catch (NumberFormatException nfe) {
            System.err.println("jvmmond: port is not a number");
            System.exit(1);
          }          
        }
        else {
          System.err.println("jvmmond: -port option requires argument");
          System.exit(1);
        }
        portSpecified = true;
      }
      else if (args[i].equals("-password:stdout")) {
        passwordStdOut = true;
      }
      else if (args[i].equals("-password:stdin")) {
        passwordStdIn = true;
      }
      else if (args[i].equals("-new")) {
    	  useNewServer = true;
      } else {
        System.err.println("Usage: jvmmond [-port <num>]");
        System.exit(1);
      }
    }

    // check elevation state
    if (InspectorNatives.couldElevate()) {
      System.err.println("WARNING: current process is not run as administrator. Access to SAP JVMs might be limited.");
    }

    String password = null;
    // A password read from stdin must be non-empty, while -password:stdout generates 32 random
    // characters spread over the full 16-bit char range. When both flags are given, stdin wins.
    if (passwordStdIn) {
      System.out.print("Enter Password:");
      InputStreamReader isr = new InputStreamReader(System.in);
      BufferedReader br = new BufferedReader(isr);
      try {
        password = br.readLine();
      } catch (IOException e) {
        System.err.println("jvmmond: invalid password entered");
        System.exit(1);
      }
      if (password == null || password.length() < 1) {
        System.err.println("jvmmond: empty password not allowed");
        System.exit(1);
      }
    } else if (passwordStdOut) {
      char[] passwordChars = new char[NUM_XOR_CHARS];      
      SecureRandom rand = new SecureRandom();
      for (int i = 0; i < passwordChars.length; i++) {
        passwordChars[i] = (char)rand.nextInt(0x10000);
      }
      password = new String(passwordChars);
    }

    try {
      Registry registry;
      RMIClientSocketFactory csf = null;
      RMIServerSocketFactory ssf = null;

      // A password selects the Xor factories for every remote object. Otherwise a configured port
      // range selects ToolsServerSocketFactory, but not with -new. When both are null, default RMI
      // sockets are used.
      if (password != null) {
        ssf = new XorServerSocketFactory(password, true);
        csf = new XorClientSocketFactory(port);
      } else if (JvmmondTools.hasPortRange() && !useNewServer) {
        ssf = new JvmmondTools.ToolsServerSocketFactory();
      }
      
      if (useNewServer) {        
        // With -new, the registry comes from JvmmondUtils, which is given a NewRemoteServer
        // callback carrying the same password.
        registry = JvmmondUtils.createRegistry(port, new NewRemoteServer(password));
      } else if (!portSpecified && password == null && JvmmondTools.hasPortRange()) {
        // The registry goes into the port range only when no -port is given, no password is set
        // and a range exists. Port 0 makes the factory scan from the lower bound. In this branch
        // ssf is always the factory created above, so its last port is the one actually bound and
        // is printed below.
        registry = LocateRegistry.createRegistry(0, csf, ssf); // Create RMI Registry
        if (ssf != null && ssf instanceof JvmmondTools.ToolsServerSocketFactory) {
          port = ((JvmmondTools.ToolsServerSocketFactory)ssf).getLastPort();
        }
      } else {
        // Otherwise the registry uses the given or default port with default sockets, even when a
        // password or range applies to the exported objects.
        registry = LocateRegistry.createRegistry(port); // Create RMI Registry
      }

      RemoteFileSocketConnection fileSocketConnection = InspectorRemoteInfo.createRemoteFileSocketConnection(csf, ssf);
      registry.rebind("RemoteProfilingConnection", fileSocketConnection); // Create Binding for remote profiling connections

      RemoteBoardProviderEx boardProviderEx = new RemoteBoardProviderImpl(csf, ssf);
      // The same object is bound under both names, so clients that look up either name reach it.
      registry.rebind("RemoteBoardProvider", boardProviderEx); // Create Binding for "old" remote board access
      registry.rebind("RemoteBoardProviderEx", boardProviderEx); // Create Binding for new remote board access

      registry.rebind("RemoteCluster", new RemoteClusterImpl(csf, ssf)); // Create Binding for remote monitoring access

      RemoteInternalsProvider internals = InternalsProviderFactory.getRemoteInternalsProvider(csf, ssf);
      registry.rebind("RemoteInternalsProvider", internals); // Create Binding for remote internals access

      RemoteDebuggingBackendProvider debuggingProvider = InspectorRemoteInfo.createRemoteDebuggingBackendProvider(csf, ssf);
      registry.rebind("RemoteDebuggingProvider", debuggingProvider); // Create binding for debugging access

      System.out.println("jvmmond listening on port:" + port);
      if (passwordStdOut) {
        System.out.print("Password:");
        // Each character is printed as four hex digits, zero-padded: a char of value 0xA3 prints
        // as 00A3. The 32 generated characters therefore give 128 digits, ending in a period.
        for (int i = 0; i < password.length(); i++) {
          String hexChar = String.format("%X",Integer.valueOf(password.charAt(i)));
          for (int j = 0; j < 4 - hexChar.length(); j++) {
            System.out.print("0");
          }
          System.out.print(hexChar);
        }        
        System.out.println(".");
      }
    }
    catch (RemoteException e) {
      // Any failure to create the registry or bind an object exits with status 1.
      System.err.println("Couldn't start jvmmond:\n" + e.getMessage());
      System.exit(1);
    }
    // wait for error queue entries to finish server
    ErrorQueue eq = ErrorQueue.getErrorQueue();
    ErrorQueueEntry entry = null;
    Throwable t = null;
    // The loop keeps main alive. An entry carrying a throwable exits with status 2, any other
    // entry exits with status 3, and an interrupt simply resumes waiting.
    while(true) {
      try {
        entry = eq.remove();
        if (entry != null) {
          t = entry.getError();
          if (t != null) {
            System.err.println("jvmmond exiting with exception:");
            t.printStackTrace();
            System.exit(2);
          }
          System.err.println("jvmmond exiting with error queue entry " + entry);
          System.exit(3);
        }
      } catch (InterruptedException e) {
        // wake up and test if an entry is present
      }
    }
  }
}
