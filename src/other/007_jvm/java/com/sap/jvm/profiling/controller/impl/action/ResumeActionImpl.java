/*
 * Stateless action whose getCommand asks the control command factory for a resume command on every
 * call, unlike actions that build their command once.
 */
package com.sap.jvm.profiling.controller.impl.action;

import com.sap.jvm.profiling.controller.action.ResumeAction;
import com.sap.jvm.profiling.core.command.Command;

public final class ResumeActionImpl extends ActionImpl implements ResumeAction {

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.action.Action#getCommand()
     */
    @Override
    public Command getCommand() {
        return CTRL_CMD_FACTORY.createResumeVMCommand();
    }
}
