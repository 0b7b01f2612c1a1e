/*
 * Entry point that parses and verifies the arguments and prints the usage text on any error or on
 * -help. It then runs either the non-interactive runner or the interactive console.
 */
package com.sap.jvm.tools.profiling.jvmprof;

/**
 * Main class of the jvmprof application.
 * If a command file is given, the non-interactive mode is started,
 * otherwise the interactive console is launched.
 */
public final class JvmProf {
  public final static String DEBUG_PROPERTY = "com.sap.jvm.tools.profiling.jvmprof.debug";
  /**
   * Read once when the class loads; Boolean.getBoolean returns true only when the system property
   * equals true, ignoring case.
   */
  public final static boolean DEBUG = Boolean.getBoolean(DEBUG_PROPERTY);


    public static void printUsage() {
      System.out.println("usage: jvmprof [-help]");
      System.out.println("usage: jvmprof -pid <pid>");
      System.out.println("usage: jvmprof -sysnr <sysnr> -vmid <vmid>");
      System.out.println("usage: jvmprof -pid <pid> -cmd <command file name> -dest <destination file>");
      System.out.println("usage: jvmprof -sysnr <sysnr> -vmid <vmid> -cmd <command file name> -dest <destination file>");
    }
    
    public static void main(String[] args) {
        CommandLineArguments arguments = null;
        try {
            arguments = new CommandLineArguments(args);
            String error = CommandLineVerifier.verify(arguments);
            // A null or empty message from verify means the arguments are valid; errors exit with
            // status 0, just as -help does.
            if ((error != null) && (error.length() > 0)) {
                System.out.println(error);
                printUsage();
                System.exit(0);
            }
        } catch (IllegalCommandLineArgumentsException ex) {
            System.out.println(ex.getMessage());
            printUsage();
            System.exit(0);
        }
        
        // Help is checked after verification, so -help combined with invalid arguments prints the
        // error message first.
        if ((arguments != null) && arguments.showHelp()) {
            printUsage();
            System.exit(0);
        }
        
        if (CommandLineVerifier.isNonInteractive(arguments)) {
            new JvmProfNonInteractive().start(arguments);
        } else {
            new JvmProfConsole().start(arguments);
        }
    }
}
