/*
 * Turns a snapshot-marker request into an action. The constructor builds one control command from
 * the trace type, snapshot name and delta flag. doIt sends that same command through the handler
 * and returns the response.
 */
package com.sap.jvm.profiling.controller.impl.action;

import com.sap.jvm.profiling.controller.action.SnapshotMarkerAction;
import com.sap.jvm.profiling.controller.impl.RemoteConnectionHandler;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.command.Command;

public final class SnapshotMarkerActionImpl extends ActionImpl implements SnapshotMarkerAction {

    private Command command;

    public SnapshotMarkerActionImpl(ProfilingTraceType traceType, String snapshotName, boolean delta) {
	command = CTRL_CMD_FACTORY.createSnapshotMarkerCommand(traceType, snapshotName, delta);
    }

    @Override
    public Response doIt(RemoteConnectionHandler handler) {
	return handler.sendCommand(command, true);
    }

}
