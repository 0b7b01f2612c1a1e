/*
 * Sends a resume-VM control command through the connection handler and returns its response; a new
 * command is built on every doIt call.
 */
package com.sap.jvm.profiling.controller.impl.action;

import com.sap.jvm.profiling.controller.action.ResumeAction;
import com.sap.jvm.profiling.controller.impl.RemoteConnectionHandler;
import com.sap.jvm.profiling.core.Response;

public final class ResumeActionImpl extends ActionImpl implements ResumeAction {

    @Override
    public Response doIt(RemoteConnectionHandler handler) {
	return handler.sendCommand(CTRL_CMD_FACTORY.createResumeVMCommand(), true);
    }

}
