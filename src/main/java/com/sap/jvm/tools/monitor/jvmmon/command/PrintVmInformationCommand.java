/*
 * Prints start details of each selected VM: version, working directory, VM flags, VM arguments and
 * Java arguments. All of them are read from the VM's start info and printed as one block of
 * labelled lines.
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
		return "Prints information about a VM";
	}

	@Override
	public String getDetailedHelpText() {
		return getHelpText();
	}

	@Override
	public String getSyntax() {
		return getOpcode();
	}

	public String getOpcode() {
		return "print vm information";
	}

	@Override
	protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
		Vm[] vms = getSelectedVms();
		if (vms == null) return false;
		for (Vm vm : vms) {
			if (vms.length>1) printVMHeader(vm);
			ArrayList<String> lines = new ArrayList<String>();
			VmStartInfo info = vm.getStartInfo();
			lines.add("VM Version       : "+info.getVmVersion());
			lines.add("Working directory: "+info.getWorkingDirectory());
			StringBuffer vmFlags = new StringBuffer("Vm Flags         : ");
			// Flags and arguments come as arrays and are joined with a space after each element,
			// so the line keeps a trailing space. An empty array leaves only the label. The labels
			// are padded so the colons line up.
			String[] values = info.getVmFlags();
			for (int i=0; i < values.length; i++)  {
				vmFlags.append(values[i]+" ");
			}
			lines.add(vmFlags.toString());
			StringBuffer vmArguments = new StringBuffer("Vm Arguments     : ");
			values = info.getVmArguments();
			for (int i=0; i < values.length; i++)  {
				vmArguments.append(values[i]+" ");
			}
			lines.add(vmArguments.toString());
			// Java arguments are appended as a single value, unlike the two arrays above.
			lines.add("Java Arguments   : "+info.getJavaArguments());
			printLines(lines);
		}
		return true;
	}
}
