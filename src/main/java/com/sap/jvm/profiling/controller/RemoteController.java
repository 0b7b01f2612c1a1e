/*
 * Controller for a live target. It can connect by port, server name and type, by a socket name, or
 * through a SocketAdapter, or open a debugging channel from a library name or from given streams.
 * Once connected it exposes the connection, the trace set and an action factory, and it applies
 * actions in batches. An initial heartbeat interval can be set and read.
 */
package com.sap.jvm.profiling.controller;

import com.sap.jvm.profiling.Connection;
import com.sap.jvm.profiling.controller.action.ActionFactory;
import com.sap.jvm.profiling.controller.action.ActionResponseSet;
import com.sap.jvm.profiling.controller.action.ActionSet;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceSet;
import com.sap.jvm.util.misc.SocketAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface RemoteController extends Controller {

    public void connectSocket(final int port, final String serverName, final int serverType) throws IOException;
    
    public void connectSocket(String socketName) throws IOException;

    public void connectSocket(SocketAdapter socketAdapter) throws IOException;

    public void connectDebugging(String libname, int verbose) throws IOException;

    public void connectDebugging(InputStream messageIN, OutputStream messageOUT) throws IOException;
    
    public void setInitHeartBeatInterval(long sleepMillis);
    
    public long getInitHeartBeatInterval();

    public void disconnect(boolean forceDisconnect) throws IOException;

    public ProfilingTraceSet getTraceSet();

    public Connection getConnection();
    
    public ActionFactory getActionFactory();

    /**
     * A whole ActionSet is applied in one call, returning a response set and declaring no checked
     * exception.
     */
    public ActionResponseSet applyActions(ActionSet actions);
}
