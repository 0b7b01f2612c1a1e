package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;

import java.io.IOException;

/**
 * DLL information command
 */
public class DllInformationCommand extends Command {
	
	/**
	 * Ctor
	 * @param jvmMon JVMMon console
	 * @param localOutput If set to true, the result is printed locally, otherwise it is dumped by the VM
	 */
	public DllInformationCommand(JvmMonConsole jvmMon, boolean localOutput) {
		// A null operation in dump mode makes localOutput() false and isSupported() always true.
		super(jvmMon, localOutput ? CommandType.VM_PRINT_OPERATION : CommandType.VM_DUMP_OPERATION,
			  localOutput ? MonitorOperation.GET_DLL_INFO : null);
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getHelpText()
	 */
	@Override
	public String getHelpText() {
		return (localOutput() ? "Prints" : "Dumps") + " information about the loaded shared libraries of a VM";
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getSyntax()
	 */
	@Override
	public String getSyntax() {
		return getOpcode();
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getDetailedHelpText()
	 */
	@Override
	public String getDetailedHelpText() {
		return getHelpText();
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getOpcode()
	 */
	@Override
	public String getOpcode() {
		return (localOutput() ? "print" : "dump") + " dll info";
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#executeInternal(java.lang.String[])
	 */
	@Override
	protected boolean executeInternal(String[] args) throws IOException {
		// determine VMs
		MonitoredVm[] vms = getSelectedVms();
		if(vms == null) {
			return false;
		}
					
		// print or dump DLL information
		for(MonitoredVm vm : vms) {
			// Only print mode fetches and shows the library list.
			if(localOutput()) {
				if(vms.length > 1) {
					printVMHeader(vm);
				}
				printLines(vm.dumpDllInfo(false).result);
			} else {
				// The first argument true leaves the dump to the VM, and the returned result is
				// ignored.
				vm.dumpDllInfo(true);
			}
		}
		
		return true;
	}
}
