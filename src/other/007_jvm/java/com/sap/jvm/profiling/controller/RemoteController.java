package com.sap.jvm.profiling.controller;

import com.sap.jvm.inspector.filesocket.adapter.SocketAdapter;
import com.sap.jvm.profiling.Connection;
import com.sap.jvm.profiling.controller.action.ActionFactory;
import com.sap.jvm.profiling.controller.action.ActionResponseSet;
import com.sap.jvm.profiling.controller.action.ActionSet;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Controller of the currently opened service.
 */
public interface RemoteController extends Controller {

    /**
     * Locks the connected service using a file socket. Connection to RJC will be established. When connection is established, the service is inoperative
     * until {@link #resume} will be executed (it is not possible to get information about service until {@link #resume} is executed). After the
     * service is inoperative the controller can
     * create resources of interest. After all resources such as snapshot, method dump, analyze etc. are created {@link #resume} can be used to resume
     * the service. After resume no more action can be executed.
     * 
     * @param port
     *             the port of the file socket
     * @param password
     *             the password for the file socket
     * @param timeout
     *             the time to wait until a serversocket is examined as a possible jvm to connect
     * @throws IOException
     */
    public abstract void connectSocket(int port, String password, int timeout) throws IOException;

    /**
     * Locks the connected service using a file socket. Connection to RJC will be established. When connection is established, the service is inoperative
     * until {@link #resume} will be executed (it is not possible to get information about service until {@link #resume} is executed). After the
     * service is inoperative the controller can
     * create resources of interest. After all resources such as snapshot, method dump, analyze etc. are created {@link #resume} can be used to resume
     * the service. After resume no more action can be executed.
     * 
     * @param connectionString
     *             the string to connect the socket (e.g. 1099:host.example).
     * @throws IOException
     */
    public abstract void connectSocket(String connectionString) throws IOException;

    /**
     * Locks the connected service using a file socket. Connection to RJC will be established. When connection is established, the service is inoperative
     * until {@link #resume} will be executed (it is not possible to get information about service until {@link #resume} is executed). After the
     * service is inoperative the controller can
     * create resources of interest. After all resources such as snapshot, method dump, analyze etc. are created {@link #resume} can be used to resume
     * the service. After resume no more action can be executed.
     * 
     * @param adapter
     *             the SocketAdapter used to open a socket
     * @throws IOException
     */
    public abstract void connectSocket(SocketAdapter adapter) throws IOException;

    /**
     * Locks the connected service using the JDI (Java Debugging Interface). Connection to RJC will be established. When connection is established, the
     * service is inoperative
     * until {@link #resume} will be executed (it is not possible to get information about service until {@link #resume} is executed). After the
     * service is inoperative the controller can
     * create resources of interest. After all resources such as snapshot, method dump, analyze etc. are created {@link #resume} can be used to resume
     * the service. After resume no more action can be executed.
     * 
     * @param hostname
     *             the host name of connection to JDI
     * @param port
     *             the port number of connection to JDI
     * @throws IOException
     */
    public abstract void connectDebugging(String hostname, int port) throws IOException;

    /**
     * Locks the connected service using the JDI (Java Debugging Interface). Connection to RJC will be established. When connection is established, the
     * service is inoperative
     * until {@link #resume} will be executed (it is not possible to get information about service until {@link #resume} is executed). After the
     * service is inoperative the controller can
     * create resources of interest. After all resources such as snapshot, method dump, analyze etc. are created {@link #resume} can be used to resume
     * the service. After resume no more action can be executed.
     * 
     * @param in
     *             InputStream
     * @param out
     *             OutputStream
     * @throws IOException
     */
    public abstract void connectDebugging(InputStream in, OutputStream out) throws IOException;

    /**
     * Sets the heart beat interval used during initialization, in milliseconds as the parameter
     * name states. The value is handed to the implementation without any range check at this
     * level.
     */
    public abstract void setInitHeartBeatInterval(long msecs);

    /**
     * Returns the same millisecond value as set by setInitHeartBeatInterval.
     */
    public abstract long getInitHeartBeatInterval();

    /**
     * Resume the connected service. After calls this method no action and communication with service are not allowed anymore, except of disconnect
     * operation, afterwards it is allowed to create new connection.
     * 
     * @param successful
     *             If true, RJC will know, that everything worked fine. If false, RJC will try who to go on working.
     * @throws IOException
     */
    public abstract void disconnect(boolean successful) throws IOException;

    /**
     * Get the current ProfilingTraceSet of the profiling
     * 
     * @return the ProfilingTraceSet
     */
    public abstract ProfilingTraceSet getTraceSet();

    /**
     * Get the current Connection of Controller to connected service or null, if controller is not connected.
     * 
     * @return the Connection
     */
    public abstract Connection getConnection();

    /**
     * Gets the current ActionFactory.
     * 
     * @return the current ActionFactory
     */
    public abstract ActionFactory getActionFactory();

    /**
     * Applies the given actions. After the action was executed connection will be resumed and closed.
     * 
     * @param set
     *             the set of actions that should be executed.
     * @return the responses of all actions
     */
    public abstract ActionResponseSet applyActions(ActionSet set);
}
