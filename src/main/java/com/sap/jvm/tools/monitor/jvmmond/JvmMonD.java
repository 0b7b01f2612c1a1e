/*
 * Starts a monitoring server from command-line options. main parses the arguments, optionally
 * reads or generates a password, and resolves a port range from the option or a system property.
 * It then picks the port and starts either the RMI server or the packet-based server, printing the
 * bound port and any generated password in hex. Two background threads follow, one watching the
 * console for 'q' and one draining the error queue. Either can call notifyStop, which stores an
 * exit code in rc and opens the latch that main waits on in awaitStop before exiting with rc.
 */
package com.sap.jvm.tools.monitor.jvmmond;

import com.sap.jvm.inspector.InspectorInfo;
import com.sap.jvm.monitor.vm.ErrorQueue;
import com.sap.jvm.monitor.vm.ErrorQueueEntry;
import com.sap.jvm.monitor.vm.PortRange;
import com.sap.jvm.util.misc.ToolsHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.util.concurrent.CountDownLatch;

public class JvmMonD {
    
    /**
     * Length of a generated password in chars; each char holds 16 random bits, so the hex form
     * printed later is 32 × 4 = 128 digits.
     */
    private static final int NUM_XOR_CHARS = 32;
    /**
     * Count of one, so the first notifyStop releases main; any later countDown has no further
     * effect on the latch.
     */
    private static CountDownLatch stopSignal = new CountDownLatch(1);
    /**
     * Volatile because the reader threads write it and the main thread reads it after the latch
     * opens.
     */
    private static volatile int rc = 0;
    
    /**
     * Options are handled left to right, and a repeated option overwrites the earlier value. A bad
     * value, missing argument or unknown option prints a message and exits with status 1, while
     * help exits with status 0.
     */
    public static void main(String[] args) {
        int port = 0;
        // Both flags true means the "mixed" mode; each --protocol value clears at most one flag
        // and never sets either back to true.
        boolean useJvmmondProtocol = true;
        boolean useRMI = true;
        String password = null;
        boolean passwordStdOut = false;
        boolean passwordStdIn = false;
        boolean verbose = false;
        String portRangeStr = null;
        String traceFileName = null;
        for( int i=0; i < args.length; ++i ) {
            if( args[ i ].equals("-h") || args[ i ].equals("-?") || args[ i ].equals("--help")) {
                System.out.println(usage());
                System.exit(0);
            } else if(    args[ i ].equals( "-p" ) 
                       || args[ i ].equals( "--port" ) 
                       || args[ i ].equals( "-port" ) ) {
                if( i+1 < args.length ) {
                    try {
                        ++i;
                        // Zero is accepted here and left as "not given"; the default or
                        // range-chosen port is decided after all options are read.
                        port = Integer.parseInt( args[ i ] );
                        // Only negative values are rejected here; no upper bound is checked at
                        // this point.
                        if( port < 0 ) {
                            System.err.println("jvmmond: server port must not be negative (value given is "+ port +").");
                            System.exit(1);
                        }
                    } catch (NumberFormatException nfe) {
                        System.err.println("jvmmond: port '" + args[ i ] + "' is not a number.");
                        System.exit(1);
                    }
                } else {
                    System.err.println("jvmmond: port option requires an argument.");
                    System.exit(1);
                }
            } else if (    args[ i ].equals( "-r" ) 
                        || args[ i ].equals( "--port-range" ) ) {
                if( i+1 < args.length ) {
                    ++i;
                    // Kept as a raw string and parsed after the loop, so the system-property
                    // fallback goes through the same parsing.
                    portRangeStr = args[ i ];
                } else {
                    System.err.println("jvmmond: port range option requires an argument.");
                    System.exit(1);
                }
            }else if (args[ i ].equals( "--protocol")) {
                if(i+1 < args.length) {
                    i++;
                    String protVal = args[i];
                    if(protVal.equals("rmi")) {
                        useJvmmondProtocol = false;
                    } else if(protVal.equals("jvmmond")) {
                        useRMI = false;
                    } else if(protVal.equals("mixed")) {
                        /* This is the default. Nothing to do here */
                    } else {
                        System.err.println("jvmmond: value '" + protVal + "' for protocol is unknown.\n\n" + usage());
                        System.exit(1);
                    }
                    
                } else {
                    System.err.println("jvmmond: protocol option requires an argument.");
                    System.exit(1);
                }
            } else if (    args[i].equals("--password:stdin")
                        || args[i].equals("-password:stdin")) {
                passwordStdIn = true;
            } else if (    args[i].equals("--password:stdout")
                        || args[i].equals("-password:stdout")) {
                // Both password flags may be set at once; stdin then wins because it is tested
                // first below.
                passwordStdOut = true;
            } else if( args[ i ].equals("--verbose") ) {
                verbose = true;
            } else if( args[ i ].equals("--trace-file") ) {
                if( i+1 < args.length ) {
                    ++i;
                    traceFileName = args[ i ];
                } else {
                    System.err.println("jvmmond: trace file option requires an argument.");
                    System.exit(1);
                }
            } else  {
                System.err.println("Unknown option \"" + args[ i ] + "\".\n\n" + usage());
                System.exit(1);
            } 
        }
        
        // Only prints a warning; startup continues either way.
        if (InspectorInfo.couldElevate()) {
            System.err.println("WARNING: current process is not run as administrator. Access to SAP JVMs might be limited.");
        }
        
        if (passwordStdIn) {
            System.out.print("Enter Password:");
            InputStreamReader isr = new InputStreamReader(System.in); 
            BufferedReader br = new BufferedReader(isr); 
            
            //Read password from console
            try {
                // readLine returns null at end of input, which the check below turns into the
                // empty-password error.
                password = br.readLine();
            } catch (IOException e) {
                System.err.println("jvmmond: Caught Exception reading password: " + e.getMessage());
                if (verbose) {
                    e.printStackTrace(System.err);
                }
                System.exit(1);
            }
            
            // Rejects both end of input and an empty line, so stdin mode never runs with a blank
            // password.
            if(password == null || password.length() < 1) {
                System.err.println("jvmmond: Empty password not allowed.");
                System.exit(1);
            }
        } else if (passwordStdOut) { 
            //Create password 
            char[] passwordChars = new char[NUM_XOR_CHARS];
            SecureRandom rand = new SecureRandom();
            for(int i=0; i < passwordChars.length; i++) {
                // nextInt(65536) yields 0..65535, so each char can take any 16-bit value, not just
                // printable ones.
                passwordChars[i] = (char) rand.nextInt(65536);
            }
            password = new String(passwordChars);
        }
        
        // Set tracing to specified level
        ToolsHelper.setToolsTracingLevel(verbose, traceFileName);
        
        // Parse jvmmond port range
        if (portRangeStr == null) {
            // A value given on the command line takes precedence over the system property.
            portRangeStr = System.getProperty("com.sap.jvm.tools.portRange");
        }
        
        PortRange pr = null;
        if (portRangeStr != null) {
            try {
                // A malformed range string surfaces as IllegalArgumentException and ends the
                // process with status 1.
                pr = new PortRange(portRangeStr);
            } catch (IllegalArgumentException e) {
                System.err.println("jvmmond: Could not parse port range \"" + portRangeStr + "\": " + e.getMessage());
                if (verbose) {
                    e.printStackTrace(System.err);
                }
                System.exit(1);
            }
        }
        
        // With a range but no port, 0 is passed on in RMI mode and the server picks a port within the range.
        if(port == 0 && (pr == null || !useRMI)) {
            //No port was specified, and no port-range applies. Default to 1099
            port = 1099;
        }
        
        // Port selection, traced: with no -p, a range and mixed mode, 0 reaches RMIServer.start,
        // which returns the real port; with --protocol jvmmond, the same inputs give 1099, because
        // NewServer.start takes no range.
        if(useRMI) {
            try {
                // The port is reassigned from the return value so that the line printed below
                // shows the port actually used.
                port = RMIServer.start(port, password, useJvmmondProtocol, pr);
            } catch(IOException e) {
                System.err.println("Couldn't start jvmmond:\n" + e.getMessage());
                System.exit(1);
            }
        } else {            
            try {
                // The packet-only server receives just the port and password; the protocol flag
                // and port range play no part in this branch.
                NewServer.start(port, password);
            } catch (IOException e) {
                System.err.println("Couldn't start jvmmond:\n" + e.getMessage());
                System.exit(1);
            }
        }
        
        // Examples: mixed mode prints "jvmmond (mixed) listening on port:1099", while jvmmond-only
        // mode prints no label before "listening".
        System.out.println("jvmmond " 
                + (useRMI ? (useJvmmondProtocol ? "(mixed) " : "(rmi) ") : "") 
                + "listening on port:" + port);
        
        //Print password in Hex
        if (passwordStdOut) {
            System.out.print("Password:");
            for(int i = 0; i < password.length(); i++) {
                // Each char is written as uppercase hex left-padded to four digits, e.g. char 0x3A
                // becomes "3A" and is printed as "003A", so every char maps to exactly four
                // digits.
                String hexChar = String.format("%X", (int)password.charAt(i));
                for(int j = 0; j < 4-hexChar.length(); j++) {
                    System.out.print("0");
                }
                System.out.print(hexChar);
            }
            System.out.println(".");
        }
        
        // The readers start only after the server is up and the port is printed; main then blocks
        // until one of them signals a stop.
        startErrorQueueReader();
        startConsoleReader();
        awaitStop();
        System.exit(rc);
    }
    
    /*----------------------------------------------------------------
     * Private helper functions 
     *----------------------------------------------------------------*/
    private static void notifyStop(int ret) {
        // rc is written before countDown, so main reads the code stored by the call that opened
        // the latch or a later one.
        rc = ret;
        stopSignal.countDown();
    }
    
    /**
     * Retries after each interrupt and returns only once the latch has reached zero.
     */
    private static void awaitStop() {
        boolean isStopped = false;
        // Keep waiting if the wait gets interrupted
        while(!isStopped) {
            try {
                stopSignal.await();
                isStopped = true;
            } catch (InterruptedException e) {
                // Nothing to do here
            }
        }
    }
    
    
    private static void startConsoleReader() {
        System.out.println("Press 'q' + enter to stop server.");
        
        Thread consoleReader = new Thread( () -> {
            Thread.currentThread().setName("ConsoleReader");
            int c;
            do {
                try {
                    // Reads one byte at a time; only the byte 'q' stops the server, and every
                    // other byte, including line ends, is skipped.
                    c = System.in.read();
                }catch (IOException ioe) {
                    System.err.println("Caught IOException while reading from console" + ioe.getMessage());
                    // A read failure is treated like end of input, so the loop ends below.
                    c = -1;
                }
                if (c == (int)'q') {
                    notifyStop(0);
                    break;
                }
                // At end of input the thread simply ends without calling notifyStop, so a closed
                // stdin leaves the server running.
                if (c == -1) { 
                    // Reached end of input, stop reading
                    break;
                }
            } while (true);
            
        });
        consoleReader.start();
    }
    
    private static void startErrorQueueReader() {
        Thread errorQueueReader = new Thread( () -> {
            Thread.currentThread().setName("ErrorQueueReader");
            // Loops for the life of the process, taking entries with remove; null entries are
            // skipped, and interruptions are swallowed so the loop continues.
            ErrorQueue eq = ErrorQueue.getErrorQueue();
            do {
                try {
                    ErrorQueueEntry entry = eq.remove();
                    if( entry != null) {
                        Throwable t = entry.getError();
                        // An entry with a Throwable prints its trace and signals code 2, then also
                        // reaches the code-3 signal below, since nothing returns in between.
                        if( t != null) {
                            System.err.println("jvmmond exiting with exception: " + t.getMessage() );
                            t.printStackTrace();
                            notifyStop(2);
                        }
                        System.err.println("jvmmond exiting with error queue entry " + entry);
                        notifyStop(3);
                    }
                } catch (InterruptedException e) {}
            } while( true );
        });
        errorQueueReader.start();
    }

    /**
     * Shared help text, printed for the help options and appended to the messages for an unknown
     * option or an unknown protocol value.
     */
    private static String usage() {
        return "Usage: jvmmond [options]\n\n"
              +" where options include:\n"
              +"    --help|-h|-?\n"
              +"            Print this help text.\n"
              +"    --port|-p port\n"
              +"            The port on which the jvmmond service listens. The default is 1099.\n"
              +"    --port-range|-r <fromPort>[-<toPort>]\n"
              +"            The port range in which the RMI server will open ports.\n"
              +"            If you set this option and don't specify a server port with -p,\n"
              +"            then the server port will be within that range. It will be logged to stdout.\n"
              +"    --protocol <rmi|jvmmond|mixed>\n"
              +"            The mode in which jvmmond is run. The current default is \"mixed\", which means\n"
              +"            an RMI server is started (for old type connectivity) and a server handling the\n"
              +"            new packet based monitoring protocol is active. Specifying \"rmi\" will activate\n"
              +"            RMI only, \"jvmmond\" will activate the packet based protocol.\n"
              +"    --password:<stdin/stdout>\n"
              +"            This option activates password protection. If you use 'stdout', a password\n"
              +"            is generated and printed to stdout in Hex representation. 'stdin' will give\n"
              +"            you the possibility to type an own password.\n"
              +"    --verbose\n"
              +"            Enables verbose tracing of jvmmond operation.\n"
              +"    --trace-file <trace file>\n"
              +"            Directs tracing of jvmmond operation to trace file.\n";
    }

}
