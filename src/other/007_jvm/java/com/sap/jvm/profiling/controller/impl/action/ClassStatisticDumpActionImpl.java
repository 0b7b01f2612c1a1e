/*
 * Action that requests a class statistic dump; the memory command is built once in the constructor
 * from the dump name and the force-GC flag.
 */
package com.sap.jvm.profiling.controller.impl.action;

import com.sap.jvm.profiling.controller.action.ClassStatisticDumpAction;
import com.sap.jvm.profiling.core.command.Command;

public class ClassStatisticDumpActionImpl extends ActionImpl implements
		ClassStatisticDumpAction {
	
	private Command command;
	
	public ClassStatisticDumpActionImpl(String name, boolean forceGc) {
		this.command = MEM_CMD_FACTORY.createDumpClassStatisticCommand(name,
				forceGc);
	}

	@Override
	public Command getCommand() {
		return this.command;
	}

	/**
	 * The fixed name labels the trace the listener adds and does not depend on the constructor's
	 * name.
	 */
	public String getTraceName() {
        return "Dump Class Statisitc";
    }
}
