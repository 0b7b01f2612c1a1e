package com.sap.jvm.tools.profiling.jvmprof.controller;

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
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.core.command.EnableHeartBeatCommand;
import com.sap.jvm.profiling.core.response.EnableHeartBeatResponse;
import com.sap.jvm.profiling.io.response.DisableIOTraceResponse;
import com.sap.jvm.profiling.io.response.EnableIOTraceResponse;
import com.sap.jvm.profiling.memory.response.DisableAllocationMptTraceResponse;
import com.sap.jvm.profiling.memory.response.DisableAllocationTraceResponse;
import com.sap.jvm.profiling.memory.response.EnableAdaptiveAllocationTraceResponse;
import com.sap.jvm.profiling.memory.response.EnableAllocationMptTraceResponse;
import com.sap.jvm.profiling.memory.response.EnableAllocationTraceResponse;
import com.sap.jvm.profiling.method.response.DisableMethodParameterTraceResponse;
import com.sap.jvm.profiling.method.response.DisableTimeBasedSamplingMptResponse;
import com.sap.jvm.profiling.method.response.DisableTimeBasedSamplingResponse;
import com.sap.jvm.profiling.method.response.EnableMethodParameterTraceResponse;
import com.sap.jvm.profiling.method.response.EnableTimeBasedSamplingMptResponse;
import com.sap.jvm.profiling.method.response.EnableTimeBasedSamplingResponse;
import com.sap.jvm.profiling.sync.response.DisableSynchronizationTraceResponse;
import com.sap.jvm.profiling.sync.response.EnableSynchronizationTraceResponse;
import com.sap.jvm.tools.profiling.jvmprof.ExecutionEnvironment;
import com.sap.jvm.tools.profiling.jvmprof.command.Argument;
import com.sap.jvm.tools.profiling.jvmprof.command.JvmProfCommand;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ServerSocketFactory;

/**
 * This class establishes the connection to the socket port and handles the
 * requests. Then is handles the connections to the processes and connects the
 * reader threads of those.
 */
public final class ControllerConnectionHandler
{
  /**
   * Closes the server socket once no request has arrived within timeoutInterval. Closing makes the
   * blocking accept() in startListening throw, which ends the listening loop.
   */
  private class TimeoutTask extends TimerTask
  {
    @Override
    public void run()
    {
      synchronized (this)
      {

        // Only close the server socket if the last request is not within the
        // timeout
        // interval.
        if (((System.currentTimeMillis() - lastRequestTimeStamp) < timeoutInterval))
        {
          return;
        }

        // The timeout interval is over. Close the server socket.
        if (serverSocket != null)
        {
          try
          {
            serverSocket.close();
          } catch (IOException ex)
          {
            ex.printStackTrace(JvmProfController.getLogWriter());
          }
        }
      }
    }
  }

  /**
   * The environment handed to a request's commands. It is bound to one target connection and reads
   * that connection's state from the shared map.
   */
  private class ExecutionEnvironmentImpl implements ExecutionEnvironment
  {
    private Connection connection;
    private CommandHandler cmdHandler;
    private ProfilingCapabilities capabilities;

    public ExecutionEnvironmentImpl(Connection connection,
        ProfilingCapabilities capabilities)
    {
      this.connection = connection;
      this.capabilities = capabilities;
      // A new command handler is created for every request, but they all write to the same shared
      // connection.
      cmdHandler = ProfilingFactory.createCommandHandler(connection);
    }

    public ArrayList<JvmProfCommand> getCommands()
    {
      return null;
    }

    public ProfilingCapabilities getCapabilities()
    {
      return capabilities;
    }

    public Connection getConnection()
    {
      return connection;
    }

    public ConnectionState getConnectionState()
    {
      return connectionStates.get(connection);
    }

    public String executeAndWait(Command cmd) throws IOException
    {
      Response response = null;
      // A target without heartbeat trace capability never gets the heartbeat command. The state is
      // marked as started locally instead, so later commands see profiling as active; null means
      // no error.
      if ((cmd instanceof EnableHeartBeatCommand)
          && !getCapabilities().hasHeartBeatTrace())
      {
        ConnectionState state = connectionStates.get(connection);
        state.profilingStarted();
        return null;
      }
      // Locks the same monitor that receivedResponse notifies on. The wait entry must be
      // registered before sending, so that a response arriving early can still be matched.
      synchronized (connection)
      {
        responseWaitList.put(connection, cmd.getId());
        // Ignore StopProfilingCommand. If this is used this means that we end
        // all connections
        cmdHandler.sendCommand(cmd);
        // The flush pushes the command through to the target. A stop command is sent without one.
        if (!(cmd instanceof StopProfilingCommand))
        {
          cmdHandler.sendCommand(ctrlCmdFactory.createFlushCommand());
        }
        // Wait until the response was set.
        while (responseList.isEmpty())
        {
          try
          {
            connection.wait();
          } catch (InterruptedException ex)
          {
          }
        }
        // A null response means the connection closed while waiting.
        response = responseList.remove(connection);
        assert (response == null || response.getId() == cmd.getId());
      }

      // null means success or a closed connection; otherwise the target's error message.
      return (response == null) ? null : response.getErrorMessage();
    }

    public ArrayList<String> getHistory()
    {
      return null;
    }

    public Vm getVm(Argument[] args)
    {
      return null;
    }

    public Vm getVm(int index)
    {
      return null;
    }

    public Vm[] getVms()
    {
      return null;
    }

  }

  private static final ControlCommandFactory ctrlCmdFactory = ProfilingFactory
      .createControlCommandFactory();

  private Map<Integer, Connection> connections;
  private Map<Connection, ConnectionState> connectionStates;
  private Map<Connection, PacketReader> packetThreads;
  private Map<Connection, Long> responseWaitList;
  private Map<Connection, Response> responseList;
  private ServerSocket serverSocket;
  /**
   * Initialized at construction so that the first timer runs measure from start-up rather than
   * from zero.
   */
  private long lastRequestTimeStamp = System.currentTimeMillis();
  private long timeoutInterval; // Milliseconds

  public ControllerConnectionHandler()
  {
    connections = new HashMap<Integer, Connection>();
    connectionStates = new HashMap<Connection, ConnectionState>();
    packetThreads = new HashMap<Connection, PacketReader>();
    responseWaitList = new HashMap<Connection, Long>();
    responseList = new HashMap<Connection, Response>();
  }

  /**
   * This is the initial call from the program start. It will create a server
   * socket and listen to incomming connections.
   */
  public void startListening()
  {
    // Determine the timeout from the System Properties or use the default
    // value.
    String timeoutValueStr = System
        .getProperty(JvmProfController.TIMEOUT_PROPERTY);
    // The property is in seconds. "600" gives 600000 ms, and the default 3600 gives 3600000 ms. A
    // non-numeric value throws NumberFormatException here.
    timeoutInterval = (timeoutValueStr == null) ? (JvmProfController.NO_ACTIVITY_SHUTDOWN * 1000)
        : Integer.parseInt(timeoutValueStr) * 1000;

    // A daemon timer, so it does not keep the JVM alive once startListening returns.
    Timer timer = new Timer(true);
    // The check period always comes from the default: 3600000 / 6 = 600000 ms. A shutdown can
    // therefore come up to 10 minutes after the configured timeout has passed.
    timer.schedule(new TimeoutTask(), 0, (JvmProfController.NO_ACTIVITY_SHUTDOWN * 1000) / 6);

    if (JvmProfController.DEBUG)
    {
      JvmProfController.getLogWriter().println(
          "JvmProfController: Create a server socket on port: "
              + JvmProfController.port);
    }

    try
    {
      // Bound to the loopback address only. A backlog of 0 leaves the queue length to the
      // implementation.
      serverSocket = ServerSocketFactory.getDefault().createServerSocket(
          JvmProfController.port, 0, InetAddress.getLoopbackAddress());
    } catch (IOException ex)
    {
      ex.printStackTrace(JvmProfController.getLogWriter());
      return;
    }

    // Accepts one request at a time. The loop continues while any target connection remains open,
    // and exits after a request leaves none.
    do
    {
      Socket clientConnection = null;
      synchronized (timer)
      {
        // Refreshed before each accept, so the timeout counts from the end of the previous
        // request.
        lastRequestTimeStamp = System.currentTimeMillis();
      }
      try
      {
        if (JvmProfController.DEBUG)
        {
          JvmProfController.getLogWriter()
              .println("JvmProfController: Wait for requests...");
        }
        // Throws once TimeoutTask closes the socket, which ends listening.
        clientConnection = serverSocket.accept();
      } catch (IOException ex)
      {
        ex.printStackTrace(JvmProfController.getLogWriter());
        return;
      }

      // Just parse the resulting commands.
      try
      {
        // A failed request is logged and does not stop the loop.
        handleRequest(clientConnection);
      } catch (IOException ex)
      {
        ex.printStackTrace(JvmProfController.getLogWriter());
      }

      // Loop until all connections are closed or no request via timeout
    } while (!connections.isEmpty());
  }

  /**
   * Called by the packet readers if a response comes in. Then it adds the
   * response to the connection and signals the blocking execution thread.
   * 
   * @param connection
   *          The connection signalling the event
   * @param response
   *          The response received.
   */
  public void receivedResponse(Connection connection, Response response)
  {
    // The state is updated for every response on the reader thread, including responses no one is
    // waiting for.
    ConnectionState state = connectionStates.get(connection);
    updateState(response, state);
    synchronized (connection)
    {
      Long waitForResponseId = responseWaitList.get(connection);

      // We are not waiting for a response. Possible double response.
      if (waitForResponseId == null)
      {
        return;
      }

      // We reach this point only if the response has the same id as we are
      // waiting for or the response is null and we are waiting for a response.
      // The null means that the connection was closed.
      if ((response == null)
          || (waitForResponseId.longValue() == response.getId()))
      {
        responseWaitList.remove(connection);
        responseList.put(connection, response);
        connection.notify();
      }
    }
  }

  /**
   * Handle an incoming request from a client. This will interpret this request
   * and handle the connections.
   * 
   * @param clientConnection
   * @throws IOException
   */
  private void handleRequest(Socket clientConnection) throws IOException
  {
    if (JvmProfController.DEBUG)
    {
      JvmProfController.getLogWriter().println(
          "JvmProfController: handle client requests...");
    }

    Request request = null;
    try
    {
      request = new Request(clientConnection);
      // After a handshake error the method returns, and the finally block still calls finish.
      request.performHandshake();
      if (request.hasError())
      {
        return;
      }

      // Read the settings and interpret them.
      request.readSettings();

      // Connections are keyed by pid. A later request for the same process reuses the connection,
      // and with it the running traces.
      Connection connection = connections.get(request.getPid());
      ConnectionState state = connectionStates.get(connection);

      // Eventually attach to process.
      if (connection == null)
      {
        if (JvmProfController.DEBUG)
        {
          JvmProfController.getLogWriter().println(
              "JvmProfController: attach to process " + request.getPid() + ".");
        }
        connection = attachToProcess(request.getPid(), request.getDestFile());
        if (connection == null)
        {
          JvmProfController.getLogWriter().println(
              "Cannot attach to process: " + request.getPid());
          return;
        }
        if (JvmProfController.DEBUG)
        {
          JvmProfController.getLogWriter().println(
              "JvmProfController: attached to process.");
        }
        connections.put(request.getPid(), connection);
        state = new ConnectionState();
        connectionStates.put(connection, state);

        // Create an reader thread for this connection.
        PacketReader readerThread = new PacketReader(connection, this);
        packetThreads.put(connection, readerThread);
        readerThread.start();
      }
      // Must happen before executeCommands, which may consult the state.
      request.setConnectionState(state);

      // Handle the received commands.
      request.executeCommands(new ExecutionEnvironmentImpl(connection,
          packetThreads.get(connection).getCapabilities()));

      // Stop profiling and join reader thread if the commands say so or there
      // was an error.
      if (request.shouldStop())
      {
        if (JvmProfController.DEBUG)
        {
          JvmProfController.getLogWriter().println(
              "JvmProfController: Stop profiling.");
          JvmProfController.getLogWriter().println(
              "JvmProfController: Join reader thread.");
        }
        // close connection in case an error occured to make the packet reader
        // terminate
        if (request.hasError())
        {
          connection.close();
        }
        connections.remove(request.getPid());
        connectionStates.remove(request.getPid());
        PacketReader readerThread = packetThreads.remove(connection);
        try
        {
          // Blocks this thread, and therefore all other requests, until the reader has drained and
          // closed the connection.
          readerThread.join();
        } catch (InterruptedException ex)
        {
          ex.printStackTrace(JvmProfController.getLogWriter());
        }
        if (JvmProfController.DEBUG)
        {
          JvmProfController.getLogWriter().println(
              "JvmProfController: Reader thread stopped.");
        }
      }
    } catch (IOException ex)
    {
      // The exception is reported to the client only if no error was recorded already. It is then
      // rethrown so startListening logs it.
      if ((request != null) && !request.hasError())
      {
        request.exceptionOccurred(ex);
      }
      throw ex;
    } finally
    {
      if (request != null)
      {
        // Always runs, including after early returns and exceptions.
        request.finish();
      }
    }
  }

  /**
   * Attach a new connection to a java process.
   * 
   * @param pid
   *          The process id.
   * @param prfFile
   *          The name of the file to save the trace in.
   * @return A new connection. null in case of an error.
   * @throws IOException
   */
  private Connection attachToProcess(int pid, String prfFile)
      throws IOException
  {
    try
    {
      Vm vm = Cluster.getVm(pid);
      VmDebugInfo debugInfo = vm.getDebugInfo();
      // Refuses targets that already have a profiler or debugger attached.
      if (debugInfo.getDebugState() == DebugState.STATE_DEBUGGER_ATTACHED)
      {
        throw new IOException("Other profiler or debugger already attached.");
      }
      // SUSPEND_NONE keeps the target running while the debug back end starts.
      vm.startDebug(SuspendPolicy.SUSPEND_NONE);
      // Wait for up to 100 seconds for the debug port.
      int counter = 1000;
      debugInfo = vm.getDebugInfo();
      // The target is ready only when it waits for a debugger and reports a port; -1 means no port
      // yet.
      while (debugInfo.getDebugState() != DebugState.STATE_WAIT_FOR_DEBUGGER
          || debugInfo.getDebugPort() == -1)
      {
        debugInfo = vm.getDebugInfo();
        if (debugInfo.getDebugState() == DebugState.STATE_DEBUGGER_ATTACHED)
        {
          throw new IOException(
              "Other profiler or debugger already attached.");
        }
        if (--counter <= 0)
        {
          // Debug back end did not start up.
          throw new IOException("Debbuger backend did not start up.");
        }
        try
        {
          Thread.sleep(100);
        } catch (InterruptedException e)
        {
          // ignore and retry
        }
      }

      // Connects locally to the reported debug port. The trace output goes to prfFile.
      return ProfilingFactory.createDebuggingConnection("localhost", debugInfo
          .getDebugPort(), false, prfFile);
    } catch (InvalidVmException ex)
    {
      ex.printStackTrace(JvmProfController.getLogWriter());
    }
    // Returned only after an InvalidVmException; other failures arrive as IOException.
    return null;
  }

  /**
   * This method is called when one of the packet readers got a response. The
   * response class will decide what has been started or stopped.
   * 
   * @param response
   *          The received response or null if the connection was closed by the
   *          debugee. In this case the state will be deleted.
   * @param state
   *          The state of the connection where this response was received.
   */
  private void updateState(Response response, ConnectionState state)
  {
    // Response != null and success == false => just return.
    if ((response != null) && (response.isSuccess() == false))
    {
      return;
    }
    if (response == null)
    {
      state.profilingDisabled();
    } else if (response instanceof EnableHeartBeatResponse)
    {
      state.profilingStarted();
    } else if (response instanceof EnableAllocationTraceResponse)
    {
      state.traceStarted(ProfilingTraceType.ALLOCATION_TRACE, false);
    } else if (response instanceof EnableAdaptiveAllocationTraceResponse)
    {
      state.traceStarted(ProfilingTraceType.ALLOCATION_TRACE, false);
    } else if (response instanceof EnableAllocationMptTraceResponse)
    {
      state.traceStarted(ProfilingTraceType.ALLOCATION_TRACE, true);
    } else if (response instanceof EnableTimeBasedSamplingResponse)
    {
      state.traceStarted(ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE, false);
    } else if (response instanceof EnableTimeBasedSamplingMptResponse)
    {
      state.traceStarted(ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE, true);
    } else if (response instanceof EnableMethodParameterTraceResponse)
    {
      state.traceStarted(ProfilingTraceType.METHOD_PARAMETER_TRACE, false);
    } else if (response instanceof EnableSynchronizationTraceResponse)
    {
      state.traceStarted(ProfilingTraceType.SYNCHRONIZATION_TRACE, false);
    } else if (response instanceof EnableIOTraceResponse)
    {
      state.traceStarted(ProfilingTraceType.IO_TRACE, false);
    } else if (response instanceof DisableAllocationTraceResponse)
    {
      // A disable only clears the state when the recorded trace has the same type. The MPT and
      // plain variants clear each other alike.
      if (state.getStartedTraceType() == ProfilingTraceType.ALLOCATION_TRACE)
      {
        state.traceStopped();
      }
    } else if (response instanceof DisableAllocationMptTraceResponse)
    {
      if (state.getStartedTraceType() == ProfilingTraceType.ALLOCATION_TRACE)
      {
        state.traceStopped();
      }
    } else if (response instanceof DisableTimeBasedSamplingResponse)
    {
      if (state.getStartedTraceType() == ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE)
      {
        state.traceStopped();
      }
    } else if (response instanceof DisableTimeBasedSamplingMptResponse)
    {
      if (state.getStartedTraceType() == ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE)
      {
        state.traceStopped();
      }
    } else if (response instanceof DisableMethodParameterTraceResponse)
    {
      if (state.getStartedTraceType() == ProfilingTraceType.METHOD_PARAMETER_TRACE)
      {
        state.traceStopped();
      }
    } else if (response instanceof DisableSynchronizationTraceResponse)
    {
      if (state.getStartedTraceType() == ProfilingTraceType.SYNCHRONIZATION_TRACE)
      {
        state.traceStopped();
      }
    } else if (response instanceof DisableIOTraceResponse)
    {
      if (state.getStartedTraceType() == ProfilingTraceType.IO_TRACE)
      {
        state.traceStopped();
      }
    }
  }
}
