/*
 * For each selected VM, prints start-up details from its start info on labeled lines: version,
 * working directory, VM flags, VM arguments and Java arguments. The labels are padded to a common
 * width.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.monitor.vm.VmStartInfo;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;
import java.util.ArrayList;

public class PrintVmInformationCommand extends Command {

	public PrintVmInformationCommand(JvmMonConsole jvmMon) {
		super(jvmMon, CommandType.VM_PRINT_OPERATION);
	}

	@Override
	public String getHelpText() {
		return "prints information about a VM";
	}

	@Override
	public String getDetailedHelpText() {
		return getOpcode();
	}

	@Override
	public String getOpcode() {
		return "print vm information";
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
			ArrayList<String> lines = new ArrayList<String>();
			VmStartInfo info = vm.getStartInfo();
			lines.add("VM Version       : " + info.getVmVersion()); 
			lines.add("Working directory: " + info.getWorkingDirectory()); 
			StringBuffer vmFlags = new StringBuffer("Vm Flags         : ");
			String[] s = info.getVmFlags();
			// Each flag is followed by one space, so the line ends with a trailing space; an empty
			// array leaves just the label.
			for (int i = 0; i < s.length; i++) {
				vmFlags.append(s[i] + " ");
			}
			lines.add(vmFlags.toString());
			StringBuffer vmArguments = new StringBuffer("Vm Arguments     : ");
			// The variable s is reused for the argument array, joined by the same rule as the
			// flags.
			s = info.getVmArguments();
			for (int i = 0; i < s.length; i++) {
				vmArguments.append(s[i] + " ");
			}
			lines.add(vmArguments.toString());
			// Java arguments arrive as a single value and are appended as they are.
			lines.add("Java Arguments   : " + info.getJavaArguments());
			
			printLines(lines);
		}
		return true;
	}
}
