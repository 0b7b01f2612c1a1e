/*
 * Lists the trace flags set in each selected VM, one line per active flag, or a single notice when
 * none are set.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.monitor.vm.VmTraceFlag;
import com.sap.jvm.monitor.vm.VmTraceFlagsSet;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;
import java.util.ArrayList;

public class PrintTraceFlagsCommand extends Command {

	public PrintTraceFlagsCommand(JvmMonConsole jvmMon) {
		super(jvmMon, CommandType.VM_PRINT_OPERATION);
	}

	@Override
	public String getHelpText() {
		return "prints the active trace flags of a VM";
	}

	@Override
	public String getDetailedHelpText() {
		return getOpcode();
	}

	@Override
	public String getOpcode() {
		return "print trace flags";
	}

	@Override
	protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
		Vm[] vms = getSelectedVms();
		if (vms == null) {
			return false;
		}
		for (Vm vm : vms) {
			if (vms.length > 1) {
				printVMHeader(vm);
			}
			
			VmTraceFlagsSet traceFlagsSet = vm.getTraceFlags();
			// The count is checked first, so a VM with no flags gets the notice instead of an
			// empty block.
			if (traceFlagsSet.getNrOfFlagsSet() > 0) {
				ArrayList<String> lines = new ArrayList<String>();
				// Walking every enum value and testing membership prints the active flags in the
				// enum's declaration order.
				for (VmTraceFlag flag : VmTraceFlag.values()) {
					if (traceFlagsSet.isSet(flag)) {
						lines.add("Active trace flag " + flag);
					}
				}
				printLines(lines);
			} else {
				// This notice goes straight to standard output rather than through printLines.
				System.out.println("No active trace flag");
			}
		}
		return true;
	}

}
