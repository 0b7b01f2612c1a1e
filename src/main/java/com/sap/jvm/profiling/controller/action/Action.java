package com.sap.jvm.profiling.controller.action;

import com.sap.jvm.profiling.controller.impl.RemoteConnectionHandler;
import com.sap.jvm.profiling.core.Response;

/**
 * A common interface for simple actions, e.g. enabling a trace.
 */
public interface Action {

    /**
     * This method is called to perform the action.
     * @param connectionHandler a wrapper for the I/O streams to communicate with the client.
     * @return a <code>Response</code> object that should be returned
     * to the action requestor.
     */
    Response doIt(RemoteConnectionHandler connectionHandler);

}
