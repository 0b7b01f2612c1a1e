/*
 * Marks a snapshot for one trace type. The control command is built once from the trace type,
 * snapshot name and delta flag, and every getCommand call returns it unchanged. ActionListenerImpl
 * takes no action for it.
 */
package com.sap.jvm.profiling.controller.impl.action;

import com.sap.jvm.profiling.controller.action.SnapshotMarkerAction;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.command.Command;

public final class SnapshotMarkerActionImpl extends ActionImpl implements SnapshotMarkerAction {

    private Command command;

    public SnapshotMarkerActionImpl(ProfilingTraceType traceType, String snapshotName, boolean delta) {
        this.command = CTRL_CMD_FACTORY.createSnapshotMarkerCommand(traceType, snapshotName, delta);
    }
    
    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.action.Action#getCommand()
     */
    @Override
    public Command getCommand() {
        return this.command;
    }
}
