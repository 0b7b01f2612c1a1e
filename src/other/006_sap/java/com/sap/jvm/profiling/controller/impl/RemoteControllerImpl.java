/*
 * Connects to a remote profiled process over a socket, a file socket or a debugging connection,
 * and drives profiling commands through a RemoteConnectionHandler. Each connect method stores the
 * new connection and then calls init. init builds the session, reader and resource manager, starts
 * the handler threads and sends blocking enable commands for each trace the remote side supports.
 * If any of those commands fails, init throws an IOException. applyActions and sendCommand route
 * work through the same handler. A volatile flag makes disconnect act only once; the soft form
 * joins the handler threads, and the hard form used by the receive thread does not.
 */
package com.sap.jvm.profiling.controller.impl;

import com.sap.jvm.profiling.Connection;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.RemoteController;
import com.sap.jvm.profiling.controller.action.Action;
import com.sap.jvm.profiling.controller.action.ActionSet;
import com.sap.jvm.profiling.controller.impl.action.ActionFactoryImpl;
import com.sap.jvm.profiling.controller.impl.action.ActionListener;
import com.sap.jvm.profiling.controller.impl.action.ActionListenerImpl;
import com.sap.jvm.profiling.controller.impl.action.ActionResponseImpl;
import com.sap.jvm.profiling.controller.impl.action.ActionResponseSetImpl;
import com.sap.jvm.profiling.controller.impl.resource.AbstractResourceManagerImpl;
import com.sap.jvm.profiling.controller.impl.resource.OnlineResourceManagerImpl;
import com.sap.jvm.profiling.controller.impl.trace.ProfilingTraceImpl;
import com.sap.jvm.profiling.controller.impl.trace.ProfilingTraceSetImpl;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.core.command.CoreCommandFactory;
import com.sap.jvm.profiling.memory.command.MemoryCommandFactory;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.util.misc.SocketAdapter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A remote controller implementation. */
public final class RemoteControllerImpl extends ControllerImpl implements RemoteController {
    /** The core command factory. */
    private final CoreCommandFactory coreCmdFactory = ProfilingFactory.createCoreCommandFactory();

    /** The memory command factory. */
    private final MemoryCommandFactory memoryCmdFactory = ProfilingFactory.createMemoryCommandFactory();

    /** The backup filename. */
    private String backupFilename;

    /** The current <code>Connection</code>. */
    private Connection connection;

    /** The profiling session for this connection. */
    private ProfilingSession session;

    /** The reader for the profiling packets. */
    private ProfilingReader reader;

    /** The connection handler. */
    private RemoteConnectionHandler connectionHandler;

    /** The action factory. */
    private ActionFactoryImpl actionFactory;

    /** The trace set. */
    private ProfilingTraceSetImpl traceSet;

    /** List of registered action listeners. */
    private List<ActionListener> actionListeners;

    /** The session directory. */
    private String sessionDirectory;

    /** The temp directory. */
    private File tempDirectory;

    /** The resource manager. */
    private AbstractResourceManagerImpl resourceManager;

    /** Whether <code>disconnected</code> was called. */
    private volatile boolean disConnected = false;

    /** The interval in which all threads should write a heart beat trace. */
    private long heartBeatInterval = 1000;

    /** An internal var for exchanging the GC trace type. */
    private boolean exactGcTrace = true;

    /** Whether the GC trace may be enabled. **/
    private final boolean gcTraceAllowed;

    /**
     * Instantiates a new remote controller implementation.
     * @param controllerFactory The controller factory.
     * @param id The controller id.
     * @param backupFilename The backup file name.
     * @param sessionDirectory The session directory.
     * @param tempDirectory The temp directory.
     * @param gcTraceAllowed Whether the GC trace may be enabled.
     */
    public RemoteControllerImpl(ControllerFactoryImpl controllerFactory, String id, String backupFilename,
        String sessionDirectory, File tempDirectory, boolean gcTraceAllowed) {

        // Only wiring happens here; no connection or session exists until one of the connect
        // methods runs init.
        super(controllerFactory, id);

        this.backupFilename = backupFilename;
        this.sessionDirectory = sessionDirectory;
        this.tempDirectory = tempDirectory;
        actionFactory = new ActionFactoryImpl();
        connectionHandler = new RemoteConnectionHandler(this);
        traceSet = new ProfilingTraceSetImpl();
        actionListeners = new ArrayList<ActionListener>();
        this.gcTraceAllowed = gcTraceAllowed;
    }

    public void connectSocket(final int pid, final String hostname, final int daemonPort) throws IOException {
        final SocketAdapter socket = ProfilingFactory.createSocket(pid, hostname, daemonPort);

        // Every connect variant sets the connection field before init, because init creates the
        // session from that field.
        connection = ProfilingFactory.createSocketConnection(socket, backupFilename);

        init();
    }

    public void connectSocket(final String identifier) throws IOException {
        // Passes -1 as the first argument and the identifier in place of a host and port.
        final SocketAdapter socket = ProfilingFactory.createFileSocket(-1, identifier);

        connection = ProfilingFactory.createSocketConnection(socket, backupFilename);

        init();
    }

    public void connectSocket(SocketAdapter socket) throws IOException {
        connection = ProfilingFactory.createSocketConnection(socket, backupFilename);

        init();
    }

    public void connectDebugging(final String hostname, final int debuggingPort) throws IOException {

        connection = ProfilingFactory.createDebuggingConnection(hostname, debuggingPort, true, backupFilename);

        init();
    }

    public void connectDebugging(final InputStream input, final OutputStream output) throws IOException {
        connection = ProfilingFactory.createDebuggingConnection(input, output, true, backupFilename);

        init();
    }

    public long getInitHeartBeatInterval() {
        return heartBeatInterval;
    }

    public void setInitHeartBeatInterval(final long interval) {
        // Intervals below 100 are ignored, so setInitHeartBeatInterval(50) leaves the default of
        // 1000. The value is sent only once, by init, when the session reports heart beat support.
        if (interval >= 100) {
            heartBeatInterval = interval;
        }
    }

    public void disconnect(final boolean soft) throws IOException {
        // The flag is set before any work, so a second call returns immediately even if the first
        // one threw. An example is the receive thread's disconnect(false) after a soft disconnect.
        if (disConnected) {
            return;
        }
        disConnected = true;

        try {
            if (soft) {
                // On the soft path, stop raises the stop flag and, if the threads were started,
                // stops and joins both handler threads before the connection is closed.
                connectionHandler.stop();

                if (connection != null) {
                    try {
                        connection.close();
                    } finally {
                        // Cleared in finally so the field is null even when close throws.
                        connection = null;
                    }
                }
            } else {

                // The hard path closes the connection without joining the handler threads and only
                // then raises the stop flag; with no connection, nothing is closed or stopped.
                if (connection != null) {
                    connection.close();
                    connectionHandler.requestStop();
                }
            }

        } finally {
            // Resource writers are closed on both paths, including when closing the connection
            // throws.
            if (resourceManager != null) {
                resourceManager.closeWriters();
            }
        }
    }

    public Connection getConnection() {
        return connection;
    }

    public ProfilingReader getReader() {
        return reader;
    }

    public ProfilingSession getProfilingSession() {
        return session;
    }

    public ActionResponseSetImpl applyActions(final ActionSet actions) {
        final ActionResponseSetImpl responseSet = new ActionResponseSetImpl();
        final Iterator<Action> iterator = actions.iterator();

        while (iterator.hasNext()) {
            final Action action = iterator.next();
            // Every registered listener is told about each action before the action runs against
            // the connection handler.
            final Iterator<ActionListener> itListeners = actionListeners.iterator();

            while (itListeners.hasNext()) {
                itListeners.next().actionApplied(action);
            }

            final Response response = action.doIt(connectionHandler);

            // Actions that return no response are left out, so three actions with one null
            // response give a set of two.
            if (response != null) {
                responseSet.add(new ActionResponseImpl(response.isSuccess(), response.getErrorMessage(), action));
            }
        }

        return responseSet;
    }

    public ActionFactoryImpl getActionFactory() {
        return actionFactory;
    }

    public ProfilingTraceSetImpl getTraceSet() {
        return traceSet;
    }

    /**
     * Delegates to the connection handler; with wait=false the result is null.
     */
    public Response sendCommand(final Command command, final boolean wait) {
        return connectionHandler.sendCommand(command, wait);
    }

    public void onReadingStopped(final Bookmark bookmark, long stoppedTimeStamp) {
        // The size is read once, and each trace gets the same end bookmark and stop timestamp
        // before traceDisabled is called for it.
        final int nrTraces = traceSet.size();

        for (int i = 0; i < nrTraces; i++) {
            final ProfilingTraceImpl trace = traceSet.get(i);

            trace.setEndBookmark(bookmark);
            trace.setEndTimeStamp(stoppedTimeStamp);

            traceDisabled(trace);
        }
    }

    /**
     * Finish connection initializing - create the reader and create commands
     * for starting traces on the remote process.
     * @throws IOException Signals that an I/O exception has occurred.
     */
    private void init() throws IOException {
        actionListeners.add(new ActionListenerImpl(this));

        session = ProfilingFactory.createSession(connection);
        // The reader must be set before connectionHandler.start, because the packet receive thread
        // copies it in its constructor.
        reader = session.getReader();

        resourceManager = new OnlineResourceManagerImpl(this, sessionDirectory, tempDirectory);
        session.registerResourceManager(resourceManager);
        modelController.setActionFactoryImpl(actionFactory);
        registerHandlers(reader);
        // Starts the command and receive threads; the sends below block until the receive thread
        // delivers their responses.
        connectionHandler.start();

        Response response;

        // Each enable command is sent with wait=true. A null response means sendCommand returned
        // because a stop was requested, and it is reported as a lost connection. Any failure
        // aborts init with an IOException.
        if (session.getCapabilities().hasHeartBeatTrace()) {
            response = sendCommand(coreCmdFactory.createEnableHeartBeatCommand(heartBeatInterval), true);

            if ((response == null) || !response.isSuccess()) {
                final String errorMsg = (response != null) ? response.getErrorMessage() : "lost connection to profilee";
                throw new IOException("Enabling heart beat trace failed: " + errorMsg);
            }
        }

        // Alert and monitoring board support is read from the system info, while heart beat
        // support comes from the session capabilities.
        if (session.getSystemInfo().hasAlertTrace()) {
            response = sendCommand(coreCmdFactory.createEnableAlertCommand(), true);

            if ((response == null) || !response.isSuccess()) {
                final String errorMsg = (response != null) ? response.getErrorMessage() : "lost connection to profilee";
                throw new IOException("Enabling alerts failed: " + errorMsg);
            }
        }

        if (session.getSystemInfo().hasMonitoringBoardTrace()) {
            // onlyFirst is true when the remote side lacks the full monitoring board trace; the
            // difference to initial values is fixed at 0 and the update interval at 1000.
            final boolean onlyFirst = session.getSystemInfo().hasFullMonitoringBoardTrace() == false;
            final int diffToInitial = 0;
            final int updateInterval = 1000;

            response =
                sendCommand(ProfilingFactory.createMonitoringCommandFactory()
                    .createEnableMonitoringBoardTraceCommand(onlyFirst, diffToInitial, updateInterval), true);

            if ((response == null) || !response.isSuccess()) {
                final String errorMsg = (response != null) ? response.getErrorMessage() : "lost connection to profilee";
                throw new IOException("Enabling monitoring board trace failed: " + errorMsg);
            }
        }

        // The GC trace needs both the constructor flag and remote support; exactGcTrace, which
        // starts as true, selects the GC trace type.
        if (gcTraceAllowed && session.getSystemInfo().hasGcTrace()) {
            response = sendCommand(memoryCmdFactory.createEnableGcStatisticCommand(exactGcTrace), true);

            if ((response == null) || !response.isSuccess()) {
                final String errorMsg = (response != null) ? response.getErrorMessage() : "lost connection to profilee";
                throw new IOException("Enabling GC trace failed: " + errorMsg);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void close(boolean delete) {
        try {
            // A soft disconnect joins the handler threads; a failure is only logged, so the base
            // close still runs with the delete flag.
            disconnect(true);
        } catch (IOException e) {
            Trace.error("Could not disconnect", e);
        }

        super.close(delete);
    }
}
