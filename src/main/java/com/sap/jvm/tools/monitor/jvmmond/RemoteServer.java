/*
 * Parses the command line, settles on an optional password, then creates an RMI registry on the
 * chosen port and binds four remote service objects in it under fixed names. When a password
 * exists, every service is built with the same XOR server and client socket factories; otherwise
 * null factories are passed. The password must be fixed before the factories are made, and the
 * registry must exist before any bind. The generated password is printed only after all binds
 * succeed, and the main thread then sleeps forever so the process stays up.
 */
package com.sap.jvm.tools.monitor.jvmmond;

import com.sap.jvm.impl.monitor.remoteCluster.RemoteClusterImpl;
import com.sap.jvm.impl.monitor.remoteCluster.secure.XorClientSocketFactory;
import com.sap.jvm.impl.monitor.remoteCluster.secure.XorServerSocketFactory;
import com.sap.jvm.inspector.filesocket.remote.RemoteFileSocketConnection;
import com.sap.jvm.inspector.filesocket.remote.RemoteFileSocketConnectionImpl;
import com.sap.jvm.inspector.impl.board.remote.RemoteBoardProvider;
import com.sap.jvm.inspector.impl.board.remote.RemoteBoardProviderImpl;
import com.sap.jvm.impl.internals.RemoteInternalsProviderImpl;
import com.sap.jvm.internals.RemoteInternalsProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.security.SecureRandom;

/**
 * The command line remote server implementation class.
 * <p>
 * The following options are provided:
 * <ul>
 * <li> <code>-port</code> <em>&lt;num&gt;</em> the TCP/IP port number to publish the server
 *                     on (default is <code>1099</code>)
 * <li> <code>-password:[stdin | stdout]</code> optional XOR obfuscation for the 
 *                     RMI stub objects sent across the network. If no option
 *                     is provided, no obfuscation will occur: RMI objects 
 *                     are unsecured (just as usual).
 *                     <ul>
 *                     <li> If <code>-password:stdin</code> is given, the user is 
 *                     prompted to enter a password.
 *                     <li> If <code>-password:stdout</code> is given, an arbitrary, 
 *                     random password is generated and printed to the standard output
 *                     stream <code>System.out</code> (from this the password generated
 *                     is easily piped to files etc.). The password is printed as a
 *                     sequence of four-digit hex numbers in the form <code>00010002...</code>.
 *                     </ul>
 *
 * </ul>
 * 
 * The complete string to use looks like this:
 * <p>
 * <code>
 *   jvmmond [-port &lt;num&gt;] [-password:[stdin | stdout]]
 * </code>
 */
public class RemoteServer
{
    /** Number of XOR password characters */
    private static final int NUM_XOR_CHARS = 32;

    /**
     * Creates a new remote server.
     * 
     * @param    args    command line args
     */
    public static void main (String[] args)
    {
        // 1099 is the standard RMI registry port; each later -port replaces the value, so the last
        // one given wins.
        int port = 1099;
        int monitoringPort = -1;

        boolean passwordStdOut = false;
        boolean passwordStdIn  = false;

        // Declared outside the loop so the -port branch can advance it past the value it consumes.
        int i;
        for (i=0;i<args.length;i++) {
            if (args[i].equals("-port")) {
                // The option needs a following argument; a trailing -port ends the program with
                // status 1.
                if (i+1<args.length) {
                    try {
                        i++;
                        // For example, "-port 2000" sets port to 2000; a value such as "abc" makes
                        // parseInt throw and the program exits.
                        port = Integer.parseInt(args[i]);
                    } catch (NumberFormatException  nfe) {
                        System.err.println("jvmmond: port is not a number");
                        System.exit(1);
                    }
                } else {
                    System.err.println("jvmmond: -port option requires argument");
                    System.exit(1);
                }

            } else if (args[i].equals("-password:stdout")) {
                passwordStdOut = true;
                
            } else if (args[i].equals("-password:stdin")) {
                passwordStdIn = true;

            } else {
                // Any unrecognised argument, including a stray value, prints the usage line and
                // exits with status 1.
                System.err.println("Usage: jvmmond [-port <num>] [-password:[stdin | stdout]]");
                System.exit(1);
            }
        }

        // Stays null when neither password option is given, which later leaves both socket
        // factories null.
        String password = null;
        // If both password options are given, this branch is taken, so the password is read from
        // stdin rather than generated.
        if (passwordStdIn) {
            System.out.print("Enter Password:");
            InputStreamReader isr = new InputStreamReader(System.in);
            BufferedReader br = new BufferedReader(isr);
            try {
                // readLine returns null at end of input, which the next check rejects along with
                // an empty line.
                password = br.readLine();
            } catch (IOException e) {
                System.err.println("jvmmond: invalid password entered");
                System.exit(1);
            }

            if (password == null || password.length()<1) {
                System.err.println("jvmmond: empty password not allowed");
                System.exit(1);
            }

        } else if (passwordStdOut) {
            char[] passwordChars = new char[NUM_XOR_CHARS];
            SecureRandom rand = new SecureRandom();
            for (int j=0;j<passwordChars.length;j++) {
                // The bound is exclusive, so each char is any 16-bit value from 0 to 0xFFFF,
                // possibly unprintable, which is why it is later shown as hex.
                passwordChars[j] = (char) rand.nextInt((int) Character.MAX_VALUE+1);
            }
            password = new String(passwordChars);
        }

        try {
            // Start the local RMI registry on the specified port
            // If a registry is already running on this port an exception
            // is thrown
            Registry registry = LocateRegistry.createRegistry(port);            

            // Create "XOR"-factories if a password is given
            XorServerSocketFactory xssf = null;
            // Both factories stay null without a password, and each service constructor receives
            // that null pair.
            XorClientSocketFactory xcsf = null;
            if (password!=null) {
                xssf = new XorServerSocketFactory (password,true);
                xcsf = new XorClientSocketFactory (port);
            }

            // Start the connection service
            RemoteFileSocketConnection fileSocketConnection = new RemoteFileSocketConnectionImpl(xcsf,xssf);
            // rebind replaces any earlier binding of the same name instead of failing.
            registry.rebind ("RemoteProfilingConnection", fileSocketConnection);

            // Start the board provider
            RemoteBoardProvider boardProvider = new RemoteBoardProviderImpl(xcsf,xssf);
            registry.rebind ("RemoteBoardProvider", boardProvider);
            
            // Start the cluster provider
            RemoteClusterImpl remoteClusterImpl = new RemoteClusterImpl(xcsf,xssf);
            registry.rebind ("RemoteCluster", remoteClusterImpl);
            
            // Start the internals provider
            RemoteInternalsProvider internals = new RemoteInternalsProviderImpl(xcsf,xssf);
            registry.rebind("RemoteInternalsProvider", internals);

            // Print success and optionally the password string
            System.out.println ("jvmmond listening on port:" + port);
            // Reached only after every bind succeeded, so a failed start prints no password.
            if (passwordStdOut) {
                System.out.print ("Password:");
                for (int j=0;j<password.length();j++) {
                    // %X gives uppercase hex with no padding; for example, char 0x3A yields "3A".
                    String hexChar = String.format("%X",(int) password.charAt(j));
                    // Pads to four digits: "3A" gets two zeros and becomes "003A", so 32 chars
                    // print as 128 hex digits.
                    for (int k=0;k<4-hexChar.length();k++) System.out.print("0");
                    System.out.print(hexChar);
                }
                // The trailing period marks the end of the hex digits on that line.
                System.out.println(".");
            }
        } catch (RemoteException e) {
            // Covers createRegistry failing on an occupied port as well as any failed bind; the
            // stack trace goes to standard error and the exit status is 1.
            System.err.println ("jvmmond: Unexpected exception:");
            e.printStackTrace();
            System.exit(1);
        }

        // Keep the server running; interrupts are ignored
        while(true) {
            try {
                // Sleeping the longest possible time keeps the main thread, and with it the
                // process, alive.
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {}
        }
    }
}
