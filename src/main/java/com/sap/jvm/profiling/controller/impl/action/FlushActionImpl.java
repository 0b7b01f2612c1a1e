/*
 * Action that sends a flush command without waiting for a reply, and returns whatever the handler
 * gives back for such a send.
 */
package com.sap.jvm.profiling.controller.impl.action;

import com.sap.jvm.profiling.controller.action.FlushAction;
import com.sap.jvm.profiling.controller.impl.RemoteConnectionHandler;
import com.sap.jvm.profiling.core.Response;

public final class FlushActionImpl extends ActionImpl implements FlushAction {
  @Override
  public Response doIt(RemoteConnectionHandler handler) {
    return handler.sendCommand(CTRL_CMD_FACTORY.createFlushCommand(), false);
  }
}
