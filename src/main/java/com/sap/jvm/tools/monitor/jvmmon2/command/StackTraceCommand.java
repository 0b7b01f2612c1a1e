/*
 * Gets the thread stacks of each selected VM and either prints them in this console or has each VM
 * dump them itself. The isPrintCommand flag chooses the command type, and for printing it also
 * chooses the GET_STACK_TRACE operation that is passed to the base class.
 */
package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;

import java.io.IOException;

public class StackTraceCommand extends Command {

	public StackTraceCommand(JvmMonConsole jvmMon, boolean isPrintCommand) {
		super(jvmMon, isPrintCommand ? Command.CommandType.VM_PRINT_OPERATION
				: Command.CommandType.VM_DUMP_OPERATION,
				isPrintCommand ? MonitorOperation.GET_STACK_TRACE : null);
	}

	@Override
	public String getHelpText() {
		return (localOutput() ? "Prints" : "Dumps") + " the stacks of all threads in a VM";
	}

	@Override
	public String getDetailedHelpText() {
		return getHelpText();
	}

	@Override
	public String getSyntax() {
		return getOpcode();
	}

	@Override
	public String getOpcode() {
		return (localOutput() ? "print" : "dump") + " stacktrace";
	}

	@Override
	protected boolean executeInternal(String[] args) throws IOException {

		MonitoredVm[] vms = getSelectedVms();
		if (vms == null) {
			return false;
		}

		for (MonitoredVm vm : vms) {
			if (localOutput()) {
				// The header is printed only when several VMs are selected, so output for a single
				// VM stays bare.
				if (vms.length > 1) {
					printVMHeader(vm);
				}

				printLines(vm.dumpStackTrace(false, true).result);
			}
			else {
				// In this branch the returned result is ignored.
				vm.dumpStackTrace(true, true);
			}
		}

		return true;
	}

}
