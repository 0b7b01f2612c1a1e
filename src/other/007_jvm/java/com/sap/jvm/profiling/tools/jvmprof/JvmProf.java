package com.sap.jvm.profiling.tools.jvmprof;

import com.sap.jvm.monitor.vm.VmInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * jvmprof provides functionality to control the SAP JVM's profiler from the
 * command prompt. It provides both an interactive console and a non-interactive
 * mode where the commands of a command file are executed.
 * 
 */

public final class JvmProf {

  public static final String DEBUG_PROPERTY = "com.sap.jvm.tools.profiling.jvmprof.debug"; //$NON-NLS-1$
  /**
   * Read once when the class loads; true only if the property is "true", in any case.
   */
  public static final boolean DEBUG = Boolean.getBoolean(DEBUG_PROPERTY);

  private static final String LOG_FILE = "jvmProf"; //$NON-NLS-1$
  private static PrintStream logWriter;

  private static String logFileName;

  public static void printUsage() {
    System.out.println("usage: jvmprof [-help]");
    System.out.println("usage: jvmprof -pid <pid>");
    System.out.println("usage: jvmprof -sysnr <sysnr> -vmid <vmid>");
    System.out.println("usage: jvmprof -pid <pid> -cmd <command file name> -dest <destination file>");
    System.out.println("usage: jvmprof -sysnr <sysnr> -vmid <vmid> -cmd <command file name> -dest <destination file>");
  }

  /**
   * Opened on first use and then reused; synchronized so callers share one file. Example: pid 4711
   * gives jvmProf_4711.log in java.io.tmpdir. Exits with status 2 if the file cannot be opened.
   */
  public static synchronized PrintStream getLogWriter() {
    if (logWriter != null) {
      return logWriter;
    }
    int pid = VmInfo.getStateInfo().getPid();
    try {
      logFileName = System.getProperty("java.io.tmpdir") + File.separator 
                      + LOG_FILE 
                      + "_" + pid + ".log"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
      logWriter = new PrintStream(new BufferedOutputStream(new FileOutputStream(logFileName)));
    } catch (IOException ex) {
      System.exit(2);

    }
    return logWriter;
  }

  /**
   * The entry point for the jvmprof command line tool
   * 
   * @param args
   *          the runtime arguments
   */
  public static void main(String args[]) {
    CommandLineArguments arguments = null;
    try {
      arguments = new CommandLineArguments(args);
      String error = CommandLineVerifier.verify(arguments);
      if (error != null) {
        throw new IllegalCommandLineArgumentsException(error);
      }
    } catch (IllegalCommandLineArgumentsException ex) {
      System.out.println(ex.getMessage());
      printUsage();
      // The exit status is 0 even for invalid arguments.
      System.exit(0);
    }

    if (arguments != null && arguments.showHelp()) {
      printUsage();
      System.exit(0);
    }

    if (CommandLineVerifier.isNonInteractive(arguments)) {
      new JvmProfConsole().startNonInteractive(arguments);
    } else {
      new JvmProfConsole().startInteractive(arguments);
    }

    // Skipped when nothing asked for the log. Flushing first lets the length check count buffered
    // output. Paths that call System.exit never reach this.
    if (logWriter != null) {
      // delete the file in case it is empty.
      logWriter.flush();
      logWriter.close();
      File file = new File(logFileName);
      if (file.length() == 0) {
        file.delete();
      }
    }
  }

}
