/*
 * Prints the compressed class space internals of each selected VM by running the matching monitor
 * operation. This happens only for VMs whose start info reports a metaspace; for any other VM a
 * fixed message is printed instead.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;
import java.util.ArrayList;

public class PrintVmCompressedClassSpaceDetails extends Command {
	
	public PrintVmCompressedClassSpaceDetails(JvmMonConsole jvmMon) {
		super(jvmMon, CommandType.VM_PRINT_OPERATION);
	}

	@Override
	public String getHelpText() {
		return "Prints information about the compressed class space of a VM";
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
		return "print vm compressed class space information";
	}
	

	@Override
	protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
		Vm[] vms = getSelectedVms();
		if (vms == null) return false;
		for (Vm vm : vms) {
			ArrayList<String> lines = new ArrayList<String>();
			boolean hasMetaspace = vm.getStartInfo().hasMetaspace();
			
			if (vms.length>1) lines.add("VM with index "+vm.getVmIndex()+": \n");
			// The index header gathered so far is printed and cleared before the operation output,
			// so it comes first and the final printLines gets an empty list. Without metaspace,
			// the header and the message are printed together at the end.
			if(hasMetaspace) {
				printLines(lines);
				lines.clear();
				printLines(vm.performOperation(MonitorOperation.GET_CCS_INTERNALS));
			} else {
				lines.add("No metaspace found in the monitored VM");
			}
			printLines(lines);
		}
		return true;
	}
}
