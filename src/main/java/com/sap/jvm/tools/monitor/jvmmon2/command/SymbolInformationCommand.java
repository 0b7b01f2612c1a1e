/*
 * Reports information on symbols and interned strings for each selected VM. It is either printed
 * in this console or dumped by the VM itself, and the print form is tied to GET_SYMBOL_INFO. A num
 * argument, default 10, is passed to dumpSymbols in both forms.
 */
package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon2.command.argument.CommandIntegerArgument;

import java.io.IOException;

public class SymbolInformationCommand extends Command {

	private CommandIntegerArgument maxNumberArg;

	public SymbolInformationCommand(JvmMonConsole jvmMon, boolean isPrintCommand) {
		super(jvmMon, isPrintCommand ? Command.CommandType.VM_PRINT_OPERATION
				: Command.CommandType.VM_DUMP_OPERATION,
				isPrintCommand ? MonitorOperation.GET_SYMBOL_INFO : null);

		this.maxNumberArg = cmdArgs.addIntegerArgument("num", true, 10);
	}

	@Override
	public String getHelpText() {
		return (localOutput() ? "Prints" : "Dumps")
				+ " information about symbols and interned strings of a VM";
	}

	@Override
	public String getDetailedHelpText() {
		return getHelpText();
	}

	@Override
	public String getSyntax() {
		// num is shown only in the print form's syntax, although the dump form also registers it
		// and passes it on.
		return getOpcode() + (localOutput() ? " [num=<maxNumberSymbols>]" : "");
	}

	@Override
	public String getOpcode() {
		return (localOutput() ? "print" : "dump") + " symbol info";
	}

	@Override
	protected boolean executeInternal(String[] args) throws IOException {

		MonitoredVm[] vms = getSelectedVms();
		if (vms == null) {
			return false;
		}

		for (MonitoredVm vm : vms) {
			int num = maxNumberArg.getValue();

			if (localOutput()) {
				if (vms.length > 1) {
					// The header appears only when more than one VM is selected.
					printVMHeader(vm);
				}

				printLines(vm.dumpSymbols(false, num).result);
			}
			else {
				vm.dumpSymbols(true, num);
			}
		}

		return true;
	}

}
