/*
 * Connects to a local VM by process id and runs a Request's commands over that connection.
 * handleRequest tries a profiling socket first; if that fails, it starts the VM's debug backend
 * and connects to its debug port. It then requires jvmprof control support, starts a PacketReader
 * with this handler, and runs the request through an ExecutionEnvironmentImpl. executeAndWait and
 * receivedResponse share waitForResponseId, response and stopped, and both lock on the connection.
 * The sender records the awaited id and waits; receivedResponse stores the matching response, or
 * marks the stream ended on null, and notifies. Those fields hold only one pending wait at a time.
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
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment;
import com.sap.jvm.profiling.tools.jvmprof.JvmProf;
import com.sap.jvm.profiling.tools.jvmprof.command.Argument;
import com.sap.jvm.profiling.tools.jvmprof.command.JvmProfCommand;

import java.io.IOException;
import java.util.ArrayList;

final public class RequestHandler {
    private final static ControlCommandFactory ctrlCmdFactory = ProfilingFactory.createControlCommandFactory();

    /**
     * Default is 300000 ms, five minutes. The property is given in seconds: "60" gives 60000 ms,
     * and an unparsable value keeps the default.
     */
    private static long RESPONSE_TIMEOUT_MS = 300000; // milliseconds

    static {
        String timeoutProp = System.getProperty("com.sap.jvm.profiling.tools.jvmprof.controller.RequestHandler.RequestTimeout");

        if (timeoutProp != null) {
            try {
                RESPONSE_TIMEOUT_MS = 1000 * Long.parseLong(timeoutProp);
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    /**
     * Id of the response executeAndWait is waiting for; null until the first command is sent.
     */
    private Long waitForResponseId;
    /**
     * Last response whose id matched; getLastResponse returns it.
     */
    private Response response;
    /**
     * Volatile because a thread other than the waiting sender sets it.
     */
    private volatile boolean stopped = false;

    /**
     * Called with each response read from the connection; a null response stands for the end of
     * the stream.
     */
    public void receivedResponse(Connection connection, Response response) {
        synchronized (connection) {
            if (waitForResponseId == null) {
                // ignore - no client request is waiting for a response
                return;
            }

            if (response == null) {
                stopped = true;
            }

            // The end of the stream keeps a response that has already come.
            if ((response == null) || (waitForResponseId == response.getId())) {
                if (response != null) {
                    this.response = response;
                }
                // Wakes the sender blocked in executeAndWait on this same monitor.
                connection.notify();
            }
        }
    }

    /**
     * Starts the debug backend without suspending the VM, then polls until the VM waits for a
     * debugger on a known port, and opens a debugging connection to localhost on that port. An
     * attached profiler or debugger aborts the attach, before or during polling.
     */
    private Connection attachToProcess(int pid) throws IOException, InvalidVmException {

        Vm vm = Cluster.getVm(pid);
        if ((vm != null) && vm.isValid()) {
            VmDebugInfo debugInfo = vm.getDebugInfo();

            if (debugInfo.getDebugState() == DebugState.STATE_DEBUGGER_ATTACHED) {
                throw new IOException("Other profiler or debugger already attached.");
            }
            vm.startDebug(SuspendPolicy.SUSPEND_NONE);
            // 1000 polls at 100 ms each gives up after about 100 seconds.
            int counter = 1000;
            debugInfo = vm.getDebugInfo();

            while ((debugInfo.getDebugState() != DebugState.STATE_WAIT_FOR_DEBUGGER)
                    || (debugInfo.getDebugPort() == -1)) {

                debugInfo = vm.getDebugInfo();
                if (debugInfo.getDebugState() == DebugState.STATE_DEBUGGER_ATTACHED) {
                    throw new IOException("Other profiler or debugger already attached.");
                }
                if (--counter <= 0) {
                    throw new IOException("Debbuger backend did not start up.");
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }

            }
            return ProfilingFactory.createDebuggingConnection("localhost", debugInfo.getDebugPort(),
                            false, null);
        }

        // Reached when no VM is known for the pid, or the VM is not valid.
        throw new IOException("Invalid SAP JVM handle.");
    }

    public void handleRequest(Request request) throws IOException {
        if (JvmProf.DEBUG) {
            JvmProf.getLogWriter().println("JvmProf: handle requests...");
        }

        Connection connection = null;

        try {
            // A request that already carries an error is skipped without connecting, so finally
            // has nothing to close.
            if (request.hasError()) {
                return;
            }

            if (JvmProf.DEBUG) {
                JvmProf.getLogWriter().println("JvmProf: attach to process " + request.getPid()
                            + ".");
            }

            connection = null;
            String errorMsg = null;
            // Clears an end-of-stream flag left by an earlier request.
            stopped = false;

            try {
                connection = ProfilingFactory.createSocketConnection(request.getPid(), null, -1,
                                null);
            } catch (IOException e) {
                if (JvmProf.DEBUG) {
                    JvmProf.getLogWriter().println("JvmProf: could not connect (profiling) for following reason: " + e.getMessage());
                }
                errorMsg = e.getMessage();
            }

            // Falls back to the debug port only when the profiling socket could not be opened.
            if (connection == null) {
                try {
                    connection = attachToProcess(request.getPid());
                } catch (IOException e) {
                    if (JvmProf.DEBUG) {
                        JvmProf.getLogWriter().println("JvmProf: could not connect (debugging) for following reason: "
                                    + e.getMessage());
                    }
                    errorMsg = e.getMessage();
                } catch (InvalidVmException e) {
                    if (JvmProf.DEBUG) {
                        JvmProf.getLogWriter().println("JvmProf: could not connect (debugging) for following reason: "
                                    + e.getMessage());
                    }
                    errorMsg = e.getMessage();
                }
            }

            // errorMsg then holds the reason from the debug attempt, the last one tried.
            if (connection == null) {
                assert errorMsg != null;
                throw new IOException("Cannot attach to process " + request.getPid() + ": "
                            + errorMsg);
            }

            if (JvmProf.DEBUG) {
                JvmProf.getLogWriter().println("JvmProf: attached to process " + request.getPid());
            }

            final PacketReader readerThread = new PacketReader(connection, this);

            // Capabilities are checked before the reader thread starts, so an unsupported VM gets
            // no thread, and finally closes the connection.
            if (!readerThread.getCapabilities().getSystemInfo().supportsJvmProfControl()) {
                JvmProf.getLogWriter().println("JvmProf: Missing JvmProf support.");
                throw new IOException("Cannot attach to process " + request.getPid()
                            + ". jvmprof needs the VM started with -XX:+Profiling20.");
            }

            readerThread.start();

            ExecutionEnvironment execEnv = new ExecutionEnvironmentImpl(connection,
                            readerThread.getCapabilities(), request.getDestinationFile());
            request.executeCommands(execEnv);
            // Copies the message of the environment's last executeAndWait, which is null when that
            // call succeeded.
            request.setErrorMessage(execEnv.getErrorMessage());
            // Closed before joining the reader thread, which reads from this connection.
            connection.close();

            try {
                readerThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (JvmProf.DEBUG) {
                JvmProf.getLogWriter().println("JvmProf: Reader thread stopped.");
            }

        } catch (IOException ex) {
            // Keeps a message recorded earlier, such as an unknown command, over the exception
            // text.
            if (!request.hasError()) {
                request.exceptionOccurred(ex);
            }
            throw ex;
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * Inner class, so it shares the handler's response, stopped and waitForResponseId with
     * receivedResponse. It offers no command list, history or VM list; those methods return null.
     */
    private class ExecutionEnvironmentImpl implements ExecutionEnvironment {
        private Connection connection;
        private CommandHandler cmdHandler;
        private ProfilingCapabilities capabilities;
        private String errorMessage;
        private String defaultDestFile;

        public ExecutionEnvironmentImpl(Connection connection,
                        ProfilingCapabilities capabilities, String destFile) {
            this.connection = connection;
            this.capabilities = capabilities;
            // Commands go out over the same connection the reader thread reads from.
            this.cmdHandler = ProfilingFactory.createCommandHandler(connection);
            this.errorMessage = null;
            this.defaultDestFile = destFile;
        }

        public ArrayList<JvmProfCommand> getCommands() {
            // intentionally returns null
            return null;
        }

        public ProfilingCapabilities getCapabilities() {
            return capabilities;
        }

        public Connection getConnection() {
            return connection;
        }

        /**
         * Runs under the connection lock. While this call holds the lock, receivedResponse cannot
         * deliver, so a response arriving right after sending is handled only once wait releases
         * the monitor, and it is not lost.
         */
        public String executeAndWait(Command cmd) throws IOException {

            synchronized (connection) {
                // State from the previous command is cleared before anything is sent.
                response = null;
                stopped = false;
                errorMessage = null;
                waitForResponseId = Long.valueOf(cmd.getId());
                cmdHandler.sendCommand(cmd);

                if (!(cmd instanceof StopProfilingCommand)) {
                    // Every command except a stop is followed by a flush.
                    cmdHandler.sendCommand(ctrlCmdFactory.createFlushCommand());
                }

                long currentMs = System.currentTimeMillis();

                while ((response == null) && !stopped) {
                    try {
                        // The loop only keeps going while no response has come and the stream has
                        // not ended. Wake-ups that bring neither go back to waiting.
                        connection.wait(RESPONSE_TIMEOUT_MS);
                        long waitMs = System.currentTimeMillis();
                        // Elapsed time is measured from the first wait. With 300000 ms, a wake
                        // after 120000 ms keeps waiting, and one at 300000 ms or later ends with a
                        // timeout.
                        if (waitMs - currentMs < RESPONSE_TIMEOUT_MS) {
                            // go on waiting
                        } else {
                            errorMessage = "Got request timeout";
                            break;
                        }

                    } catch (InterruptedException ex) {
                    }
                }
                assert (response == null) || stopped || (response.getId() == cmd.getId());

                // Returns null on success, the timeout text, the VM's error message from the
                // response, or a closed-connection text when the connection ended first. A stop
                // succeeds that way, as the reader ends the stream at the stop response.
                if ((errorMessage == null) && (response != null)) {
                    errorMessage = response.getErrorMessage();
                } else if ((errorMessage == null) && !(cmd instanceof StopProfilingCommand)) {
                    errorMessage = "Connection to the VM closed";
                }
            }
            return errorMessage;
        }

        /**
         * The handler's field, reset to null at the start of each executeAndWait.
         */
        public Response getLastResponse() {
            return response;
        }

        public ArrayList<String> getHistory() {
            // intentionally returns null
            return null;
        }

        public Vm getVm(Argument[] args) {
            // intentionally returns null
            return null;
        }

        public Vm getVm(int index) {
            // intentionally returns null
            return null;
        }

        public Vm[] getVms() {
            // intentionally returns null
            return null;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        /**
         * Destination from the Request; null when the request was built from a single command
         * line.
         */
        public String getDefaultDestFile() {
            return defaultDestFile;
        }
    }
}
