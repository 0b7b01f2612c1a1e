/*
 * Stateless action whose getCommand asks the control command factory for a flush command on every
 * call instead of caching one.
 */
package com.sap.jvm.profiling.controller.impl.action;

import com.sap.jvm.profiling.controller.action.FlushAction;
import com.sap.jvm.profiling.core.command.Command;

public final class FlushActionImpl extends ActionImpl implements FlushAction {

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.action.Action#getCommand()
     */
    @Override
    public Command getCommand() {
        return CTRL_CMD_FACTORY.createFlushCommand();
    }
}
