package com.sap.jvm.profiling.tools.jvmprof.controller;

import com.sap.jvm.monitor.cluster.Cluster;
import com.sap.jvm.monitor.vm.DebugState;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.SuspendPolicy;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.monitor.vm.VmDebugInfo;
import com.sap.jvm.profiling.CommandHandler;
import com.sap.jvm.profiling.Connection;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.control.command.ControlCommandFactory;
import com.sap.jvm.profiling.control.command.StopProfilingCommand;
import com.sap.jvm.profiling.core.ProfilingCapabilities;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment;
import com.sap.jvm.profiling.tools.jvmprof.JvmProf;
import com.sap.jvm.profiling.tools.jvmprof.command.Argument;
import com.sap.jvm.profiling.tools.jvmprof.command.JvmProfCommand;
import com.sap.jvm.util.misc.SocketAdapter;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Synchronously processes {@link Request}.
 */
public final class RequestHandler {
  /**
   * Shared across all handlers; creates the flush command sent after each non-stop command.
   */
  private static final ControlCommandFactory ctrlCmdFactory = ProfilingFactory.createControlCommandFactory();

  /** Response timeout in milliseconds; defaults to five minutes. */
  private static long RESPONSE_TIMEOUT_MS = 5 * 60 * 1000L;
  static {
    /* Allow to overwrite default timeout (in seconds) using a system property */
    final String timeoutProp = System.getProperty("com.sap.jvm.profiling.tools.jvmprof.controller.RequestHandler.RequestTimeout");
    // The property is given in seconds, e.g. "60" gives 60000 ms. A value that doesn't parse keeps
    // the five-minute default.
    if (timeoutProp != null) {
      try{
        RESPONSE_TIMEOUT_MS = Long.parseLong(timeoutProp) * 1000;
      } catch (Exception ignore) {
        // invalid values are ignored, the default stays
      }
    }
  }

  
  /**
   * Execution environment impl for {@link ExecutionEnvironment}
   */
  private class ExecutionEnvironmentImpl implements ExecutionEnvironment {
    private Connection connection;
    private CommandHandler cmdHandler;
    private ProfilingCapabilities capabilities;
    private String errorMessage;
    private String defaultDestFile;
    private int pid;
    private volatile boolean isCancelled;
    private boolean batchMode;
    
    /**
     * Creates a new execution environment impl.
     * @param con connection to VM
     * @param capabilities VM's profiling capabilities.
     */
    public ExecutionEnvironmentImpl(Connection con, ProfilingCapabilities capabilities, String destFile, int pid) {
      this.connection = con;
      this.capabilities = capabilities;
      this.cmdHandler = ProfilingFactory.createCommandHandler(con);
      this.errorMessage = null;
      this.defaultDestFile = destFile;
      this.pid = pid;
      this.isCancelled = false;
      this.batchMode = false;
    }
    
    @Override
    public ArrayList<JvmProfCommand> getCommands() {
      return null;
    }

    @Override
    public ProfilingCapabilities getCapabilities() {
      return this.capabilities;
    }

    @Override
    public Connection getConnection() {
      return this.connection;
    }

    /**
     * Sends cmd and blocks until its response arrives, the handler is stopped by a null response,
     * or RESPONSE_TIMEOUT_MS has passed since sending. Returns the error message, or null on
     * success.
     */
    public String executeAndWait(Command cmd) throws IOException {
      synchronized (connection) {
        // Per-command state is reset under the connection lock, the same monitor receivedResponse
        // takes, so a late response sees the new id.
        response = null;
        stopped = false;
        errorMessage = null;
        waitForResponseId = cmd.getId();
        cmdHandler.sendCommand(cmd);
        
        // Request a flush unless the command stops profiling.
        if (!(cmd instanceof StopProfilingCommand))
          cmdHandler.sendCommand(ctrlCmdFactory.createFlushCommand());
        
        // The timeout runs from the moment of sending. Early wakeups and interrupts loop back, and
        // the loop gives up only once the total elapsed time reaches RESPONSE_TIMEOUT_MS.
        long currentMs = System.currentTimeMillis();
        while (response == null && !stopped) {
          try {
            connection.wait(RESPONSE_TIMEOUT_MS);
            long waitMs = System.currentTimeMillis();
            if ((waitMs - currentMs) < RESPONSE_TIMEOUT_MS)
              continue;
            this.errorMessage = "Got request timeout";
          } catch (InterruptedException ex) {
            continue;
          }
          break;
        }
        assert response == null || stopped || response.getId() == cmd.getId();
        // A timeout message takes precedence over any error carried in the response. Without
        // either, the connection ended before the response came, which is how a stop succeeds:
        // the reader ends the stream at the stop response.
        if (errorMessage == null && response != null)
          errorMessage = response.getErrorMessage();
        else if (errorMessage == null && !(cmd instanceof StopProfilingCommand))
          errorMessage = "Connection to the VM closed";
      }
      return errorMessage;
    }

    @Override
    public Response getLastResponse() {
      return response;
    }
    
    @Override
    public String[] getHistory() {
      return null;
    }
    
    @Override
    public Vm getVm(Argument[] args) {
      return Cluster.getVm(pid);
    }

    @Override
    public Vm getVm(int index) {
      return null;
    }

    @Override
    public Vm[] getVms() {
      return new Vm[] {Cluster.getVm(pid)};
    }

    @Override
    public String getErrorMessage() {
      return errorMessage;
    }

    @Override
    public String getDefaultDestFile() {
      return defaultDestFile;
    }

    @Override
    public int getPid() {
      return pid;
    }

    @Override
    public void cancel() throws IOException {
      // Taken under the connection lock so closing can't interleave with a send in executeAndWait.
      synchronized (connection) {
        isCancelled = true;
        connection.close();
      }
    }

    @Override
    public boolean isCancelled() {
      return isCancelled;
    }

    @Override
    public void setBatchMode(boolean batchMode) {
      this.batchMode = batchMode;
    }

    @Override
    public boolean isBatchMode() {
      return batchMode;
    }
  }
  
  /** Current command that waits for a response. */
  private Long waitForResponseId;

  /** Current response. */
  private Response response;
  
  /** Is this handler currently stopped? */
  private volatile boolean stopped = false;
  
  /**
   * Indicates that a response has arrived.
   * @param con VM connection the response belongs to.
   * @param rsp the received response; may be <tt>null</tt>.
   */
  public void receivedResponse(Connection con, Response rsp) {
    // Locks the connection that executeAndWait waits on. Responses arriving while no command is
    // waiting are dropped. A null response marks the handler stopped and wakes the waiter.
    synchronized (con) {
      if (waitForResponseId == null)
        return;
      if (rsp == null)
        this.stopped = true;
      // A response with another id, such as the flush's, is dropped and does not wake the waiter.
      // The end of the stream keeps a response that has already come.
      if (rsp != null && waitForResponseId != rsp.getId())
        return;
      if (rsp != null)
        this.response = rsp;
      con.notify();
    }
  }


  /**
   * Attempt to attach to VM using the Java debug interface.
   * @param pid the VM process ID to attach to.
   * @return a connection to the VM.
   * @throws IOException if an I/O error occurs.
   * @throws InvalidVmException if the VM process does not exist.
   */
  private Connection attachToProcess(int pid) throws IOException, InvalidVmException {
    // Fallback attach through the debugger backend, used when the profiling socket can't be
    // opened.
    Vm vm = Cluster.getVm(pid);
    if (vm == null || !vm.isValid())
      throw new IOException("Invalid SAP JVM handle.");

    /* Fail if a debugger is already attached */
    VmDebugInfo debugInfo = vm.getDebugInfo();
    if (debugInfo.getDebugState() == DebugState.STATE_DEBUGGER_ATTACHED) {
      throw new IOException("Other profiler or debugger already attached.");
    }

    /* Start debugger backend */
    vm.startDebug(SuspendPolicy.SUSPEND_NONE);

    /* Poll until the debugger backend has started up */
    int counter = 1000; // max. number of polls
 
    // Polls up to 1000 times with 100 ms sleeps, about 100 seconds, until the backend waits for a
    // debugger and has a port other than -1.
    debugInfo = vm.getDebugInfo();
    while (debugInfo.getDebugState() != DebugState.STATE_WAIT_FOR_DEBUGGER
        || debugInfo.getDebugPort() == -1) {
      debugInfo = vm.getDebugInfo();
      if (debugInfo.getDebugState() == DebugState.STATE_DEBUGGER_ATTACHED) {
        throw new IOException("Other profiler or debugger already attached.");
      }
      if (--counter <= 0) {
        throw new IOException("Debbuger backend did not start up.");
      }
      try {
        Thread.sleep(100);
      }
      catch (InterruptedException e) {
        // do nothing
      }
    }
    // The debug port is on the local host, because attaching works only by process id.
    return ProfilingFactory.createDebuggingConnection("localhost", debugInfo.getDebugPort(), false, null);
  }


  /**
   * Processes a single request.
   * @param request the request to handle.
   * @throws IOException If an I/O error occurs.
   */
  public void handleRequest(Request request) throws IOException {
    if(JvmProf.DEBUG)
      JvmProf.getLogWriter().println("JvmProf: handle requests...");
    // Tries the profiling file socket first, then debug attach. errorMsg keeps the message of the
    // last failed attempt.
    Connection connection = null;
    try
    {
      if (request.hasError()) {
        return;
      }
      
      // Synchronously process the request
      if(JvmProf.DEBUG)
        JvmProf.getLogWriter().println("JvmProf: attach to process " + request.getPid() + ".");
      String errorMsg = null;
      // The handler may be reused, so a stop flag from the previous request is cleared.
      this.stopped = false;
      try {
        SocketAdapter socket = ProfilingFactory.createFileSocket(request.getPid(), null);
        connection = ProfilingFactory.createSocketConnection(socket, null);
      } catch (IOException e) {
        if(JvmProf.DEBUG)
          JvmProf.getLogWriter().println("JvmProf: could not connect (profiling) for following reason: " + e.getMessage());
        errorMsg = e.getMessage();
      }
      // Debug attach is tried only when the socket connection failed.
      if (connection == null) {
        try {
          connection = this.attachToProcess(request.getPid());
        } catch (IOException e) {
          if(JvmProf.DEBUG)
            JvmProf.getLogWriter().println("JvmProf: could not connect (debugging) for following reason: " + e.getMessage());
          errorMsg = e.getMessage();
        } catch (InvalidVmException e) {
          if(JvmProf.DEBUG)
            JvmProf.getLogWriter().println("JvmProf: could not connect (debugging) for following reason: " + e.getMessage());
          errorMsg = e.getMessage();
        }
      }
      if (connection == null) {
        assert errorMsg != null;
        throw new IOException("Cannot attach to process " + request.getPid() + ": " + errorMsg);
      }
      if(JvmProf.DEBUG) {
        JvmProf.getLogWriter().println("JvmProf: attached to process " + request.getPid());
        JvmProf.getLogWriter().flush();
      }
      
      // Capabilities are checked before the reader thread starts, so an unsupported VM never gets
      // a running reader.
      PacketReader readerThread = new PacketReader(connection, this);
      assert readerThread.getCapabilities().getSystemInfo() != null;
      if (!readerThread.getCapabilities().getSystemInfo().supportsJvmProfControl()) {
        JvmProf.getLogWriter().println("JvmProf: Missing JvmProf support.");
        throw new IOException("Cannot attach to process " + request.getPid() + ". jvmprof needs the VM started with -XX:+Profiling20.");
      }
      readerThread.start();
      ExecutionEnvironment execEnv = new ExecutionEnvironmentImpl(connection, readerThread.getCapabilities(), request.getDestinationFile(), request.getPid());
      request.executeCommands(execEnv);
      request.setErrorMessage(execEnv.getErrorMessage());
      // Closed before joining the reader thread. The finally block closes it again on every path.
      connection.close();
      try {
        readerThread.join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      if(JvmProf.DEBUG)
        JvmProf.getLogWriter().println("JvmProf: Reader thread stopped.");
    }
    catch (IOException ex) {
      // An error already recorded on the request is kept; the exception is still rethrown.
      if (!request.hasError()) {
        request.exceptionOccurred(ex);
      }
      throw ex;
    } finally {
      // Also runs on the early return for a request with errors, when connection is still null.
      if (connection != null) {
        connection.close();
      }
    }
  }

}
