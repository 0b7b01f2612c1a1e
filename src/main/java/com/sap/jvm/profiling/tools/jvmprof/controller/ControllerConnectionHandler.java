/*
 * Runs a TCP server bound to the loopback address that handles one client request at a time. On
 * the first request for a process ID it attaches to that JVM's debugger backend, then keeps one
 * profiling connection, state record and packet reader thread per process ID across requests. Each
 * request's commands run through an execution environment that sends a command plus a flush, then
 * blocks on the connection's monitor until the reader thread passes back a response with the
 * matching id through receivedResponse. receivedResponse also updates the per-connection state
 * from successful enable and disable responses. A daemon timer closes the server socket after the
 * configured idle interval, which makes accept fail and ends listening; listening also ends once a
 * request leaves no connection open.
 */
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
import com.sap.jvm.profiling.net.response.DisableNetworkTraceResponse;
import com.sap.jvm.profiling.net.response.EnableNetworkTraceResponse;
import com.sap.jvm.profiling.sync.response.DisableSynchronizationTraceResponse;
import com.sap.jvm.profiling.sync.response.EnableSynchronizationTraceResponse;
import com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment;
import com.sap.jvm.profiling.tools.jvmprof.command.Argument;
import com.sap.jvm.profiling.tools.jvmprof.command.JvmProfCommand;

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
 * This class handles incoming connections.
 */
public final class ControllerConnectionHandler {

	/**
	 * Shared by all instances and used only to build the flush command that follows each command
	 * other than stop profiling.
	 */
	private static final ControlCommandFactory ctrlCmdFactory;
	
	/**
	 * Keyed by target process ID. An entry is added when an attach succeeds and removed when a
	 * request asks to stop; listening ends when this map is empty after a request.
	 */
	private Map<Integer, Connection> connections;
	/**
	 * Per-connection record of whether profiling is on and which trace type is started, kept
	 * current by updateState.
	 */
	private Map<Connection, ConnectionState> connectionStates;
	/**
	 * One reader thread per connection; it delivers responses through receivedResponse and is
	 * joined when a request stops profiling.
	 */
	private Map<Connection, PacketReader> packetThreads;
	/**
	 * The command id each connection is waiting for. executeAndWait writes it and receivedResponse
	 * clears it once the matching or null response arrives, both under the connection's monitor.
	 */
	private Map<Connection, Long> responseWaitList;
	/**
	 * Handoff slot for the response that ends a wait: receivedResponse puts it and executeAndWait
	 * removes it.
	 */
	private Map<Connection, Response> responseList;
	private ServerSocket serverSocket;
	/**
	 * Moment the accept loop last began waiting, compared by TimeoutTask against timeoutInterval.
	 */
	private long lastRequestTimeStamp;
	/**
	 * Idle time in milliseconds before the server socket is closed; set in startListening.
	 */
	private long timeoutInterval;
	
	static {
        ctrlCmdFactory = ProfilingFactory.createControlCommandFactory();
    }

    /**
     * Creates a {@link ControllerConnectionHandler} instance.
     */
    public ControllerConnectionHandler() {
        this.lastRequestTimeStamp = System.currentTimeMillis();
        this.connections = new HashMap<Integer, Connection>();
        this.connectionStates = new HashMap<Connection, ConnectionState>();
        this.packetThreads = new HashMap<Connection, PacketReader>();
        this.responseWaitList = new HashMap<Connection, Long>();
        this.responseList = new HashMap<Connection, Response>();
    }

    /**
     * Listens at the jvmprof_controller port.
     */
    public void startListening() {
        // The property is read in seconds. Without it, NO_ACTIVITY_SHUTDOWN applies, for example
        // 3600 s becomes 3,600,000 ms. A non-numeric value makes Integer.parseInt throw before any
        // socket is opened.
        String timeoutValueStr =
            System.getProperty(JvmProfController.TIMEOUT_PROPERTY);
        this.timeoutInterval = (timeoutValueStr == null ? 
            (long)JvmProfController.NO_ACTIVITY_SHUTDOWN * 1000 :
            Integer.parseInt(timeoutValueStr) * 1000);
        // A daemon timer does not keep the JVM alive after listening returns. The task runs at
        // once and then every 600000 ms, so shutdown can come up to ten minutes after the idle
        // interval has passed.
        Timer timer = new Timer(true);
        timer.schedule(new TimeoutTask(), 0, 600000L);
        if (JvmProfController.DEBUG) {
            JvmProfController.getLogWriter().println(
                "JvmProfController: Create a server socket on port: " +
                JvmProfController.port);
        }
        
        // Binding to the loopback address accepts only local clients, and a backlog of 0 takes the
        // platform default. If binding fails, for example because the port is in use, the method
        // returns and the controller ends.
        try {
            this.serverSocket = 
                ServerSocketFactory.getDefault().createServerSocket(
                    JvmProfController.port, 0,
                    InetAddress.getLoopbackAddress());
        } catch (IOException ex) {
            ex.printStackTrace(JvmProfController.getLogWriter());
            return;
        }
        
        while (true) {
            Socket clientConnection = null;
            // Reset on each pass before accept, so idle time counts from the end of the previous
            // request rather than from its arrival.
            synchronized (timer) {
                lastRequestTimeStamp = System.currentTimeMillis();
            }
            try {
                if (JvmProfController.DEBUG) {
                    JvmProfController.getLogWriter().println(
                        "JvmProfController: Wait for requests...");
                }
                // Blocks until a client connects. When TimeoutTask closes the socket, accept
                // throws and the return below ends listening.
                clientConnection = serverSocket.accept();
            } catch (IOException ex) {
                ex.printStackTrace(JvmProfController.getLogWriter());
                return;
            }
            
            // A failed request is only logged; the loop goes on as long as some connection
            // remains.
            try {
                handleRequest(clientConnection);
            } catch (IOException ex) {
                ex.printStackTrace(JvmProfController.getLogWriter());
            }
            
            // Checked after every request, including the first, so a first attach that fails, or
            // stopping the last process, ends listening.
            if (connections.isEmpty()) {
                return;
            }
        }
    }

    /**
     * Notifies the {@link ControllerConnectionHandler} about a response for a 
     * given {@link Connection}.
     * @param connection The {@link Connection} object.
     * @param response The response from the JVM.
     */
    public void receivedResponse(Connection connection, Response response) {
        // Called from the reader thread. State is updated for every response, even those no one
        // waits for, and a null response also releases any waiter whatever id it waits for.
        ConnectionState state = this.connectionStates.get(connection);
        updateState(response, state);
	
        synchronized (connection) {
            // A response with no registered waiter, such as the reply to a flush, only updates the
            // state.
            Long waitForResponseId = this.responseWaitList.get(connection);
            if (waitForResponseId == null) {
                return;
            }
	
            // The Long unboxes for the comparison, so ids compare by value. A response with
            // another id is ignored and the waiter keeps waiting; notify wakes the executeAndWait
            // call blocked on this connection.
            if ((response == null) || 
                (waitForResponseId == response.getId())) {
                this.responseWaitList.remove(connection);
                this.responseList.put(connection, response);
                connection.notify();
            }
        }
    }
    
    /**
     * Handles a request from the client.
     * @param clientConnection The TCP/IP connection to the client.
     * @throws IOException Thrown if an I/O error occurred. 
     */
    private void handleRequest(Socket clientConnection) throws IOException {
        Connection connection = null;
        ConnectionState state = null;
        Request request = null;
        if (JvmProfController.DEBUG) {
            JvmProfController.getLogWriter().println(
                "JvmProfController: handle client requests...");
        }
        try {
            // The Request reads the handshake, then settings, then runs commands on the same
            // socket. A failed handshake returns before any attach, though finish still runs in
            // the finally block.
            request = new Request(clientConnection);
            request.performHandshake();
            if (request.hasError()) {
                // Handshake failed
                return;
            }
            request.readSettings();
            // An existing connection for the process ID is reused with its state; otherwise the
            // code attaches and registers a new connection.
            connection = connections.get(request.getPid());
            state = connectionStates.get(connection);
            
            if (connection == null) {
                if (JvmProfController.DEBUG) {
                    JvmProfController.getLogWriter().println(
                        "JvmProfController: attach to process " + 
                        request.getPid() + ".");
                }
                connection = attachToProcess(
                    request.getPid(), request.getDestFile());
                if (connection == null) {
                    JvmProfController.getLogWriter().println(
                        "Cannot attach to process: " + request.getPid());
                    return;
                }
                if (JvmProfController.DEBUG) {
                    JvmProfController.getLogWriter().println(
                        "JvmProfController: attached to process.");
                }
                connections.put(request.getPid(), connection);
                // The state is registered before the reader starts because receivedResponse looks
                // it up for every response the reader delivers.
                state = new ConnectionState();
                connectionStates.put(connection, state);
                PacketReader readerThread = new PacketReader(connection, this);
                packetThreads.put(connection, readerThread);
                readerThread.start();
            }
            request.setConnectionState(state);
            // Commands run on this thread, and each executeAndWait blocks until its response
            // arrives, so no other client is accepted while a request runs.
            request.executeCommands(new ExecutionEnvironmentImpl(
                connection, packetThreads.get(connection).getCapabilities()));
            // When stopping, the connection leaves the maps and this thread waits for the reader
            // thread to end. The connection is closed here only if the request reported an error.
            if (request.shouldStop()) {
                if (JvmProfController.DEBUG) {
                    JvmProfController.getLogWriter().println(
                        "JvmProfController: Stop profiling.");
                    JvmProfController.getLogWriter().println(
                        "JvmProfController: Join reader thread.");
                }
                if (request.hasError()) {
                    connection.close();
                }
                connections.remove(request.getPid());
                connectionStates.remove(request.getPid());
                PacketReader readerThread = packetThreads.remove(connection);
                try {
                    readerThread.join();
                } catch (InterruptedException ex) {
                    ex.printStackTrace(JvmProfController.getLogWriter());
                }
                if (JvmProfController.DEBUG) {
                    JvmProfController.getLogWriter().println(
                        "JvmProfController: Reader thread stopped.");
                }
            }
        } catch (IOException ex) {
            // The I/O failure is reported to the client once, unless the request already holds an
            // error. It is then rethrown so the accept loop logs it.
            if ((request != null) && (!request.hasError())) {
                request.exceptionOccurred(ex);
            }
            throw ex;
        } finally {
            // Runs on every path, including the early returns after a failed handshake or attach.
            if (request != null) {
                request.finish();
            }
        }
    }

    /**
     * Establishes a {@link Connection} to the debugger interface of a JVM.
     * @param pid The process ID of the target JVM.
     * @param prfFile The file path to a profile file.
     * @return The established connection.
     * @throws IOException Thrown if an I/O error occurred.
     */
    private Connection attachToProcess(int pid, String prfFile) 
        throws IOException {
        // Refuses a VM that already has a debugger attached. Otherwise it starts the debug backend
        // without suspending threads, then polls until it can connect.
        try {
            Vm vm = Cluster.getVm(pid);
            VmDebugInfo debugInfo = vm.getDebugInfo();
            if (debugInfo.getDebugState() == 
                DebugState.STATE_DEBUGGER_ATTACHED) {
                // A debugger or profiler is already attached
                throw new IOException(
                    "Other profiler or debugger already attached.");
            }
            
            vm.startDebug(SuspendPolicy.SUSPEND_NONE);
            // Polls up to 1000 times with 100 ms sleeps, about 100 seconds, until the backend
            // waits for a debugger and reports a port other than -1. Interrupts during the sleep
            // are ignored, and another debugger attaching meanwhile aborts with an IOException.
            int counter = 1000;
            debugInfo = vm.getDebugInfo();
            while ((debugInfo.getDebugState() != 
                    DebugState.STATE_WAIT_FOR_DEBUGGER) ||
                   (debugInfo.getDebugPort() == -1)) {
                debugInfo = vm.getDebugInfo();
                if (debugInfo.getDebugState() == 
                    DebugState.STATE_DEBUGGER_ATTACHED) {
                    // A debugger or profiler is already attached
                    throw new IOException(
                        "Other profiler or debugger already attached.");
                }
                if (--counter <= 0) {
                    throw new IOException(
                        "Debbuger backend did not start up.");
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignore) {}
            }
            // Connects to the reported debug port on localhost and passes the profile file path on
            // to the connection.
            return ProfilingFactory.createDebuggingConnection(
                "localhost", debugInfo.getDebugPort(), 
                false, prfFile);
        } catch (InvalidVmException ex) {
            // An invalid VM is logged and turned into null, so handleRequest reports that it
            // cannot attach and adds no connection.
            ex.printStackTrace(JvmProfController.getLogWriter());
            return null;
        }
	}

    /**
     * Updates the {@link ConnectionState} object by the corresponding 
     * {@link Response} object.
     * @param response The {@link Response} object.
     * @param state The {@link ConnectionState} object.
     */
    private void updateState(Response response, ConnectionState state) {
		// Failed responses leave the state unchanged, and null marks profiling disabled.
		// Heart-beat enables mark profiling started, and trace enables record the trace type, with
		// true only for the Mpt variants. A disable stops the trace only when its type matches the
		// started one, for example a DisableIOTraceResponse while ALLOCATION_TRACE runs leaves the
		// state as it was.
		if ((response != null) && (!response.isSuccess())) {
			return;
		}
		
        if (response == null) {
            state.profilingDisabled();
        } else if (response instanceof EnableHeartBeatResponse) {
            state.profilingStarted();
        } else if (response instanceof EnableAllocationTraceResponse) {
            state.traceStarted(
                ProfilingTraceType.ALLOCATION_TRACE, false);
        } else if (response instanceof EnableAdaptiveAllocationTraceResponse) {
            // Adaptive allocation tracing is recorded as the same type as plain allocation
            // tracing.
            state.traceStarted(
                ProfilingTraceType.ALLOCATION_TRACE, false);
        } else if (response instanceof EnableAllocationMptTraceResponse) {
            state.traceStarted(
                ProfilingTraceType.ALLOCATION_TRACE, true);
        } else if (response instanceof EnableTimeBasedSamplingResponse) {
            state.traceStarted(
                ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE, false);
        } else if (response instanceof EnableTimeBasedSamplingMptResponse) {
            state.traceStarted(
                ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE, true);
        } else if (response instanceof EnableMethodParameterTraceResponse) {
            state.traceStarted(
                ProfilingTraceType.METHOD_PARAMETER_TRACE, false);
        } else if (response instanceof EnableSynchronizationTraceResponse) {
            state.traceStarted(
                ProfilingTraceType.SYNCHRONIZATION_TRACE, false);
        } else if (response instanceof EnableIOTraceResponse) {
            state.traceStarted(
                ProfilingTraceType.IO_TRACE, false);
        } else if (response instanceof EnableNetworkTraceResponse) {
            state.traceStarted(
                ProfilingTraceType.NETWORK_TRACE, false);
        } else if (response instanceof DisableAllocationTraceResponse) {
             if (state.getStartedTraceType() == 
                 ProfilingTraceType.ALLOCATION_TRACE) {
                 state.traceStopped();
             }
        } else if (response instanceof DisableAllocationMptTraceResponse) {
            if (state.getStartedTraceType() == 
                ProfilingTraceType.ALLOCATION_TRACE) {
                state.traceStopped();
            }
        } else if (response instanceof DisableTimeBasedSamplingResponse) {
            if (state.getStartedTraceType() == 
            ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE) {
                state.traceStopped();
            }
        } else if (response instanceof DisableTimeBasedSamplingMptResponse) {
            if (state.getStartedTraceType() == 
            ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE) {
                state.traceStopped();
            }
        } else if (response instanceof DisableMethodParameterTraceResponse) {
            if (state.getStartedTraceType() == 
                ProfilingTraceType.METHOD_PARAMETER_TRACE) {
                state.traceStopped();
            }
        } else if (response instanceof DisableSynchronizationTraceResponse) {
            if (state.getStartedTraceType() ==
                ProfilingTraceType.SYNCHRONIZATION_TRACE) {
                state.traceStopped();
            }
        } else if (response instanceof DisableIOTraceResponse) {
            if (state.getStartedTraceType() ==
                ProfilingTraceType.IO_TRACE) {
                state.traceStopped();
            }
        } else if (response instanceof DisableNetworkTraceResponse) {
            if (state.getStartedTraceType() ==
                ProfilingTraceType.NETWORK_TRACE) {
                state.traceStopped();
            }
        }
	}

    /**
     * This class contains some information and provides access to a 
     * {@link Connection} instance.
     */
    private class ExecutionEnvironmentImpl implements ExecutionEnvironment {

        /**
         * One environment is built per request. It binds the commands of that request to the
         * single connection found or created for its process ID.
         */
        private Connection connection;
        private CommandHandler cmdHandler;
        private ProfilingCapabilities capabilities;

        /**
         * Creates an {@link ExecutionEnvironmentImpl} instance.
         * @param connection The connection for executing a command.
         * @param capabilities The capabilities object for the connection.
         */
        public ExecutionEnvironmentImpl(Connection connection,
            ProfilingCapabilities capabilities) {
            this.connection = connection;
            this.capabilities = capabilities;
            // A fresh command handler is created for each request's environment on the same
            // connection.
            this.cmdHandler = ProfilingFactory.createCommandHandler(connection);
        }

        /* (non-Javadoc)
         * @see com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment#getVm(
         * com.sap.jvm.profiling.tools.jvmprof.command.Argument[])
         */
        public Vm getVm(Argument[] args) {
            // This environment serves only one attached connection, so VM lookups, history and
            // command lists return null and callers must not dereference them.
            return null;
        }

        /* (non-Javadoc)
         * @see com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment#getVm(
         * int)
         */
        public Vm getVm(int index) {
            return null;
        }

        /* (non-Javadoc)
         * @see com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment#getVms(
         * )
         */
        public Vm[] getVms() {
            return null;
        }

        /* (non-Javadoc)
         * @see com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment#
         * getHistory()
         */
        public ArrayList<String> getHistory() {
            return null;
        }

        /* (non-Javadoc)
         * @see com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment#
         * getCommands()
         */
        public ArrayList<JvmProfCommand> getCommands() {
            return null;
        }

        /* (non-Javadoc)
         * @see com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment#
         * getCapabilities()
         */
        public ProfilingCapabilities getCapabilities() {
            return this.capabilities;
        }

        /* (non-Javadoc)
         * @see com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment#executeAndWait(
         * com.sap.jvm.profiling.core.command.Command)
         */
        public String executeAndWait(Command cmd) throws IOException {
            Response response = null;
            // When the target lacks heart-beat tracing, the command is not sent. Profiling is
            // marked started locally and null, meaning no error, is returned.
            if ((cmd instanceof EnableHeartBeatCommand) && 
                (!this.getCapabilities().hasHeartBeatTrace())) {
                ConnectionState state = 
                    connectionStates.get(this.connection);
                state.profilingStarted();
                return null;
            }
            // The wait id is registered and the command sent while holding the monitor.
            // receivedResponse needs the same monitor, so it can deliver only once wait() releases
            // it, and no response is missed.
            synchronized (this.connection) {
                responseWaitList.put(this.connection, cmd.getId());
                this.cmdHandler.sendCommand(cmd);
                // A flush follows every command except stop profiling. Its own response carries a
                // different id, so it does not end this wait.
                if (!(cmd instanceof StopProfilingCommand)) {
                    this.cmdHandler.sendCommand(ctrlCmdFactory.
                        createFlushCommand());
                }
                // Loops until receivedResponse has stored a response, covering spurious wakeups;
                // interrupts are swallowed and the wait continues.
                while (responseList.isEmpty()) {
                    try {
                        this.connection.wait();
                    } catch (InterruptedException ex) {}
                }
                response = responseList.remove(this.connection);
                assert (response == null) || (response.getId() == cmd.getId());
            }
            // Gives back the response's error message, or null when the reader delivered a null
            // response.
            return (response == null ? null : response.getErrorMessage());
        }

        /* (non-Javadoc)
         * @see com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment#
         * getConnection()
         */
        public Connection getConnection() {
            return this.connection;
        }

        /* (non-Javadoc)
         * @see com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment#
         * getConnectionState()
         */
        public ConnectionState getConnectionState() {
            // Looked up on each call, so it sees the state registered for the connection at that
            // moment.
            return 
                ControllerConnectionHandler.this.connectionStates.
                    get(this.connection);
        }
    }
    
    /**
     * Closes the server socket after a period without requests.
     */
    private class TimeoutTask extends TimerTask {

        /* (non-Javadoc)
         * @see java.util.TimerTask#run()
         */
        public void run() {
            // Closes the socket only once the idle time reaches timeoutInterval. For example, with
            // 3,600,000 ms and the loop last waiting 61 minutes ago, the close makes accept throw
            // and startListening returns.
            synchronized (this) {
                if ((System.currentTimeMillis() - lastRequestTimeStamp) <
                    timeoutInterval) {
                    return;
                }
                if (serverSocket != null) {
                    try {
                        serverSocket.close();
                    } catch (IOException ex) {
                        ex.printStackTrace(JvmProfController.getLogWriter());
                    }
                }
            }
        }
    }
}
