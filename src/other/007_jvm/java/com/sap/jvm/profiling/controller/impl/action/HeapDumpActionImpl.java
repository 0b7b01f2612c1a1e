/*
 * Action for an hprof heap dump. The memory command is built once from the dump name and three
 * flags, while the listener records the trace under the fixed name from getTraceName.
 */
package com.sap.jvm.profiling.controller.impl.action;

import com.sap.jvm.profiling.controller.action.HprofDumpAction;
import com.sap.jvm.profiling.core.command.Command;

public class HeapDumpActionImpl extends ActionImpl implements HprofDumpAction {

	private Command command;
	public HeapDumpActionImpl(String name, boolean includeAddons,
			boolean ensureIdsForAllObjects, boolean forceGc) {
		this.command =  MEM_CMD_FACTORY.createHprofDumpCommand(name, includeAddons,
				ensureIdsForAllObjects, forceGc);
	}

	@Override
	public Command getCommand() {
		return this.command;
	}
	
	public String getTraceName() {
        return "Hprof Heap Dump";
    }
}
