package com.sap.jvm.tools.profiling.jvmprof.controller;

import com.sap.jvm.monitor.vm.VmInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * jvmProfController main class used to receive commands from another process
 * using socket connection and execute them by using ProfilingFramework.
 */
public final class JvmProfController
{

  /**
   * In seconds; multiplied by 1000 where used.
   */
  public static final int NO_ACTIVITY_SHUTDOWN = 3600; // auto-shutdown after 1
  // hour
  // inactivity

  public static final String TIMEOUT_PROPERTY = "com.sap.jvm.tools.profiling.jvmprof.controller.timeout";

  public static final boolean DEBUG = Boolean
      .getBoolean("com.sap.jvm.tools.profiling.jvmprof.debug");
  /**
   * Replaced by the value after -port.
   */
  public static int port = 1199;

  private static final String LOG_FILE = "jvmProfController";
  private static PrintStream logWriter;
  private static String logFileName;

  /**
   * jvmProfController main method - accepts the optional parameters: -port
   * [port]
   */
  public static void main(String[] args)
  {

    // From here on stdout and stderr go to the log file, so all output ends up there.
    System.setOut(getLogWriter());
    System.setErr(getLogWriter());

    try
    {
      // No arguments keeps the default port. Otherwise exactly "-port <number>" is accepted.
      if (args.length > 0)
      {
        if (args.length != 2)
        {
          throw new IllegalArgumentException("Wrong number of arguments: "
              + args.length);
        }
        String key = args[0];
        if (!"-port".equals(key))
        {
          throw new IllegalArgumentException("Wrong argument key: " + key);
        }
        port = Integer.parseInt(args[1]);
      }
    } catch (Exception ex)
    {
      ex.printStackTrace(getLogWriter());
      // logWriter is already set here by the call above.
      logWriter.flush();
      logWriter.close();
      return;
    }

    ControllerConnectionHandler connectionHandler = new ControllerConnectionHandler();
    connectionHandler.startListening();

    // close log file at the end
    if (logWriter != null)
    {
      logWriter.flush();
      logWriter.close();
      File file = new File(logFileName);
      // An empty log, meaning nothing was written, is removed.
      if (file.length() == 0)
      {
        file.delete();
      }
    }
  }

  /**
   * Initialize and return the shared wrapper print stream.
   * 
   * @return print stream
   */
  public static synchronized PrintStream getLogWriter()
  {
    if (logWriter != null)
    {
      return logWriter;
    }
    // The controller's own pid keeps log files of concurrent controllers apart, e.g.
    // jvmProfController_1234.log in the temp directory.
    int pid = VmInfo.getStateInfo().getPid();
    try
    {
      logFileName = System.getProperty("java.io.tmpdir") + File.separator
          + LOG_FILE + "_" + pid + ".log";
      logWriter = new PrintStream(new BufferedOutputStream(
          new FileOutputStream(logFileName)));
    } catch (IOException ex)
    {
      // Exit code 2 when the log cannot be opened, since there is nowhere to report.
      System.exit(2);
    }
    return logWriter;
  }

}
