package com.sap.jvm.profiling;

import com.sap.jvm.profiling.alert.command.AlertCommandFactory;
import com.sap.jvm.profiling.control.command.ControlCommandFactory;
import com.sap.jvm.profiling.core.command.CommandFactory;
import com.sap.jvm.profiling.core.command.CoreCommandFactory;
import com.sap.jvm.profiling.core.filter.FilterFactory;
import com.sap.jvm.profiling.exception.command.ExceptionCommandFactory;
import com.sap.jvm.profiling.impl.CommandHandlerImpl;
import com.sap.jvm.profiling.impl.DebuggingConnectionImpl;
import com.sap.jvm.profiling.impl.SocketConnectionImpl;
import com.sap.jvm.profiling.impl.alert.command.AlertCommandFactoryImpl;
import com.sap.jvm.profiling.impl.control.command.ControlCommandFactoryImpl;
import com.sap.jvm.profiling.impl.core.command.CommandFactoryImpl;
import com.sap.jvm.profiling.impl.core.command.CoreCommandFactoryImpl;
import com.sap.jvm.profiling.impl.core.filter.FilterFactoryImpl;
import com.sap.jvm.profiling.impl.exception.command.ExceptionCommandFactoryImpl;
import com.sap.jvm.profiling.impl.io.command.IOCommandFactoryImpl;
import com.sap.jvm.profiling.impl.jit.command.JitCommandFactoryImpl;
import com.sap.jvm.profiling.impl.memory.command.GcHistoryFileCommandFactoryImpl;
import com.sap.jvm.profiling.impl.memory.command.MemoryCommandFactoryImpl;
import com.sap.jvm.profiling.impl.method.command.MethodCommandFactoryImpl;
import com.sap.jvm.profiling.impl.monitoring.command.MonitoringCommandFactoryImpl;
import com.sap.jvm.profiling.impl.net.command.NetworkCommandFactoryImpl;
import com.sap.jvm.profiling.impl.session.InputStreamProfilingSessionImpl;
import com.sap.jvm.profiling.impl.session.OfflineProfilingSessionImpl;
import com.sap.jvm.profiling.impl.session.OnlineProfilingSessionImpl;
import com.sap.jvm.profiling.impl.summary.command.SummaryCommandFactoryImpl;
import com.sap.jvm.profiling.impl.sync.command.SynchronizationCommandFactoryImpl;
import com.sap.jvm.profiling.impl.thread.command.ThreadCommandFactoryImpl;
import com.sap.jvm.profiling.impl.util.ProfilingFileInputStream;
import com.sap.jvm.profiling.io.command.IOCommandFactory;
import com.sap.jvm.profiling.jit.command.JitCommandFactory;
import com.sap.jvm.profiling.memory.command.GcHistoryFileCommandFactory;
import com.sap.jvm.profiling.memory.command.MemoryCommandFactory;
import com.sap.jvm.profiling.method.command.MethodCommandFactory;
import com.sap.jvm.profiling.monitoring.command.MonitoringCommandFactory;
import com.sap.jvm.profiling.net.command.NetworkCommandFactory;
import com.sap.jvm.profiling.summary.command.SummaryCommandFactory;
import com.sap.jvm.profiling.sync.command.SynchronizationCommandFactory;
import com.sap.jvm.profiling.thread.command.ThreadCommandFactory;
import com.sap.jvm.util.misc.SocketAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This is the main interface to create profiling sessions, command handlers,
 * connections to the profiling agent etc.
 * <p>
 * <b>Note:</b> All profiling commands (for instance, to switch on or off the
 * profiling agent in the JVM) will be written directly or indirectly to an
 * associated {@link OutputStream} which is the receiving end of the profiling
 * agent in the JVM. As long as we do not send any command, no writing takes
 * place.
 */
public final class ProfilingFactory {

    /**
     * The major version of this profiling API package.
     */
    public final static int MAJOR_VERSION = 1;

    /**
     * The minor version of this profiling API package.
     */
    public final static int MINOR_VERSION = 6;

    /**
     * The micro version of this profiling API package.
     */
    public final static int MICRO_VERSION = 0;

    /**
     * Creates a new offline {@link ProfilingSession} for working on offline
     * data.
     * 
     * @param filename
     *            The filename with the profiling data
     * @return The profiling session
     * @throws IOException
     */
    public static OfflineProfilingSession createSession(String filename) throws IOException {
        // The offline session is backed by the named file. Any IOException raised while the
        // session is built reaches the caller unchanged.
        return new OfflineProfilingSessionImpl(filename);
    }

    /**
     * Creates a new online {@link ProfilingSession} for working on online data.
     * 
     * @param connection
     *            The {@link Connection} to the profiling agent .
     * @return The online profiling session
     * @throws IOException
     */
    public static OnlineProfilingSession createSession(Connection connection) throws IOException {
        // The connection is passed in already built, for example from createSocketConnection or
        // createDebuggingConnection. Nothing is opened here.
        return new OnlineProfilingSessionImpl(connection);
    }

    /**
     * Creates a new offline {@link ProfilingSession} for working on offline
     * data without a file name.
     * 
     * @return The profiling session
     * @throws IOException
     */
    public static OfflineProfilingSession createSession() throws IOException {
        // This session is built with no file name. Of the OfflineProfilingSession methods,
        // changeFilename is the one that can attach a file afterwards.
        return new OfflineProfilingSessionImpl();
    }

    /**
     * Creates a new profiling session for working on an arbitrary
     * {@link InputStream}. This allows, for example, to use a GZIPInputStream
     * for compressed profiling files.
     * 
     * @param inputStream
     *            The {@link InputStream} to use for initialization and reading
     *            of the profiling session.
     * @return The profiling session.
     * @throws IOException
     */
    public static ProfilingSession createSession(InputStream inputStream) throws IOException {
        // Only the base ProfilingSession type is returned, unlike the file overloads. Any stream
        // can be used, for example a GZIPInputStream over a compressed file. Per the
        // ProfilingSession contract, setNrOfThreads is ignored for stream sources and only local
        // reads are done.
        return new InputStreamProfilingSessionImpl(inputStream);
    }

    /**
     * Creates a new {@link CommandHandler} for writing profiling commands to a
     * given {@link OutputStream} to control the behavior of the profiling agent
     * in a running JVM.
     * 
     * @param out
     *            The {@link OutputStream}
     * @return The CommandHandler
     */
    public static CommandHandler createCommandHandler(OutputStream out) {
        // Creating the handler writes nothing to the stream. Bytes reach it only when sendCommand
        // is called, as the class comment states.
        return new CommandHandlerImpl(out);
    }

    /**
     * Creates a new {@link CommandHandler} for writing profiling commands
     * directly to a given {@link Connection} to control the behavior
     * of the profiling agent in a running JVM.
     * 
     * @param connection
     *            The {@link Connection} to the profiling agent.
     * @return The CommandHandler
     */
    public static CommandHandler createCommandHandler(Connection connection) {
        // Commands go through the connection instead of a raw stream. Connection.write is
        // documented as the method a CommandHandler uses on this path.
        return new CommandHandlerImpl(connection);
    }

    /**
     * Creates a new {@link CommandFactory} which can be used to create any
     * control command for the profiling agent.
     * 
     * @return The CommandFactory
     */
    public static CommandFactory createCommandFactory() {
        // Each factory method here returns a new instance on every call. This class keeps no state
        // of its own, so there is nothing to share or reset between callers.
        return new CommandFactoryImpl();
    }

    /**
     * Creates a new {@link JitCommandFactory} which can be used to create any
     * control command for JIT profiling.
     * 
     * @return The CommandFactory
     */
    public static JitCommandFactory createJitCommandFactory() {
        return new JitCommandFactoryImpl();
    }

    /**
     * Creates a new {@link MemoryCommandFactory} which can be used to create
     * any control command for memory profiling.
     * 
     * @return The CommandFactory
     */
    public static MemoryCommandFactory createMemoryCommandFactory() {
        return new MemoryCommandFactoryImpl();
    }

    /**
     * Creates a new {@link IOCommandFactory} which can be used to create any
     * control command for IO profiling.
     * 
     * @return The CommandFactory
     */
    public static IOCommandFactory createIOCommandFactory() {
        return new IOCommandFactoryImpl();
    }

    /**
     * Creates a new {@link SummaryCommandFactory} which can be used to create
     * any control command for summary profiling.
     * 
     * @return The CommandFactory
     */
    public static SummaryCommandFactory createSummaryCommandFactory() {
        return new SummaryCommandFactoryImpl();
    }

    /**
     * Creates a new {@link MethodCommandFactory} which can be used to create
     * any control command for method profiling.
     * 
     * @return The CommandFactory
     */
    public static MethodCommandFactory createMethodCommandFactory() {
        return new MethodCommandFactoryImpl();
    }

    /**
     * Creates a new {@link ThreadCommandFactory} which can be used to create
     * any control command for thread profiling.
     * 
     * @return The CommandFactory
     */
    public static ThreadCommandFactory createThreadCommandFactory() {
        return new ThreadCommandFactoryImpl();
    }

    /**
     * Creates a new {@link SynchronizationCommandFactory} which can be used to
     * create any control command for synchronization profiling.
     * 
     * @return The CommandFactory
     */
    public static SynchronizationCommandFactory createSynchronizationCommandFactory() {
        return new SynchronizationCommandFactoryImpl();
    }

    /**
     * Creates a new {@link NetworkCommandFactory} which can be used to create
     * any control command for network profiling.
     * 
     * @return The CommandFactory
     */
    public static NetworkCommandFactory createNetworkCommandFactory() {
        return new NetworkCommandFactoryImpl();
    }

    /**
     * Creates a new {@link ExceptionCommandFactory} which can be used to create
     * any control command for exception registration.
     * 
     * @return The CommandFactory
     */
    public static ExceptionCommandFactory createExceptionCommandFactory() {
        return new ExceptionCommandFactoryImpl();
    }

    /**
     * Creates a new {@link AlertCommandFactory} which can be used to create any
     * control command for alerting profiling.
     * 
     * @return The CommandFactory
     */
    public static AlertCommandFactory createAlertCommandFactory() {
        return new AlertCommandFactoryImpl();
    }

    /**
     * Creates a new {@link CoreCommandFactory} which can be used to create any
     * control command for controlling profiling features in general in the
     * profiling agent.
     * 
     * @return The CommandFactory
     */
    public static CoreCommandFactory createCoreCommandFactory() {
        return new CoreCommandFactoryImpl();
    }

    /**
     * Creates a new {@link ControlCommandFactory} which can be used to create
     * any control command to control tool-internal behavior of the profiling
     * agent.
     * 
     * @return The CommandFactory
     */
    public static ControlCommandFactory createControlCommandFactory() {
        return new ControlCommandFactoryImpl();
    }

    /**
     * Creates a new {@link FilterFactory} which can be used to create any
     * control command for setting filter specifications.
     * 
     * @return The FilterFactory
     */
    public static FilterFactory createFilterFactory() {
        return new FilterFactoryImpl();
    }

    /**
     * Creates a new {@link MonitoringCommandFactory} which can be used to create
     * any monitoring command.
     * 
     * @return the factory for creating monitoring relevant commands.
     */
    public static MonitoringCommandFactory createMonitoringCommandFactory() {
        return new MonitoringCommandFactoryImpl();
    }

    /**
     * Creates a new {@link GcHistoryFileCommandFactory} which can be used to create
     * any GC history file command.
     * 
     * @return the factory for creating GC history file relevant commands.
     */
    public static GcHistoryFileCommandFactory createGcHistoryFileCommandFactory() {
        return new GcHistoryFileCommandFactoryImpl();
    }

    /**
     * Creates a new socket. A negative port creates a file socket for the given
     * process id, otherwise a socket connection to the given host and port is created.
     * 
     * @param pid
     *            The process id of the profiling agent
     * @param hostname
     *            The hostname of the profiling agent 
     * @param port
     *            The port of the profiling agent
     * @return The created socket
     * @throws IOException
     */
    public static SocketAdapter createSocket(int pid, String hostname, int port) throws IOException {

        // Only a negative port selects the file socket; port 0 and above take the network path.
        // For the file socket the hostname is not used and the identifier is null.
        // createFileSocket, by contrast, passes an identifier chosen by the caller.
        if (port < 0) {
            return SocketConnectionImpl.createFileSocketConnection(pid, null);
        }
        else {

            // The argument order here is hostname, pid, port, not this method's pid, hostname,
            // port. All three values are passed on.
            return SocketConnectionImpl.createJvmmondSocketConnection(hostname, pid, port);
        }
    }

    /**
     * Creates a new file socket for the profiling agent.
     * 
     * @param pid
     *            The process id of the profiling agent
     * @param socketIdentifier
     *            The socket identifier of the profiling agent
     * @return The created socket
     * @throws IOException
     */
    public static SocketAdapter createFileSocket(int pid, String socketIdentifier) throws IOException {

        // Unlike createSocket, the caller picks the socket identifier, and no hostname or port is
        // involved.
        return SocketConnectionImpl.createFileSocketConnection(pid, socketIdentifier);
    }

    /**
     * Creates a new {@link Connection} to an already created socket object.
     * Optionally, a backup file will be created.
     * 
     * @param socket
     *            The socket
     * @param backupFilename
     *            the filename of the backup file or <code>null</code> if there
     *            should not be a backup.
     * @return The connection
     * @throws IOException
     */
    public static Connection createSocketConnection(SocketAdapter socket, String backupFilename)
            throws IOException {

        // The socket must already exist, for example from createSocket or createFileSocket. A null
        // backupFilename means no backup file is written.
        return new SocketConnectionImpl(socket, backupFilename);
    }

    /**
     * Creates a new {@link DebuggingConnection} to the specified hostname and port.
     * 
     * @param hostname
     *            The hostname of the profiling agent
     * @param port
     *            The port of the profiling agent
     * @param withDebugging whether debugging is enabled for this connection
     * @return A valid connection
     * @throws IOException
     */
    public static DebuggingConnection createDebuggingConnection(String hostname, int port, boolean withDebugging)
            throws IOException {
        // This is the same as the four-argument overload with a null backup file name, so no
        // packets are copied to a backup file.
        return new DebuggingConnectionImpl(hostname, port, withDebugging, null);
    }

    /**
     * Creates a new {@link DebuggingConnection} to the specified hostname and port.
     * 
     * @param hostname
     *            The hostname of the profiling agent
     * @param port
     *            The port of the profiling agent
     * @param withDebugging whether debugging is enabled for this connection
     * @param backupFilename can be used to optionally copy all of the packets to a specified backup file
     * @return A valid connection
     * @throws IOException
     */
    public static DebuggingConnection createDebuggingConnection(String hostname, int port, boolean withDebugging, String backupFilename)
            throws IOException {

        return new DebuggingConnectionImpl(hostname, port, withDebugging, backupFilename);
    }

    /**
     * Creates a new {@link DebuggingConnection} on the given input and output streams.
     * 
     * @param in
     *            The input stream
     * @param out
     *            The output stream
     * @param withDebugging whether debugging is enabled for this connection
     * @return A valid connection
     * @throws IOException
     */
    public static DebuggingConnection createDebuggingConnection(InputStream in, OutputStream out, boolean withDebugging)
            throws IOException {

        // This is the same as the four-argument stream overload with a null backup file name. Both
        // streams are handed over as given.
        return new DebuggingConnectionImpl(in, out, withDebugging, null);
    }

    /**
     * Creates a new {@link DebuggingConnection} on the given input and output streams.
     * 
     * @param in
     *            The input stream
     * @param out
     *            The output stream
     * @param withDebugging whether debugging is enabled for this connection
     * @param backupFilename can be used to optionally copy all of the packets to a specified backup file
     * @return A valid connection
     * @throws IOException
     */
    public static DebuggingConnection createDebuggingConnection(InputStream in, OutputStream out, boolean withDebugging, String backupFilename)
            throws IOException {

        return new DebuggingConnectionImpl(in, out, withDebugging, backupFilename);
    }

    /**
     * @param file
     *            The file name to check
     * @return <code>true</code> if the specified file has profiling content,
     *         <code>false</code> otherwise (also if the check fails).
     */
    public static boolean checkProfilingFile(String file) {

        // Any Exception, checked or runtime, becomes false. A missing or unreadable file therefore
        // looks the same as a file without profiling content. Errors are not Exceptions and still
        // propagate.
        try {

            return ProfilingFileInputStream.isProfilingContent(file);
        }
        catch (Exception e) {

            return false;
        }
    }
}
