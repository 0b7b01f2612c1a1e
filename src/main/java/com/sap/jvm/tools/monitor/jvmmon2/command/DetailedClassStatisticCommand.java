package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;

import java.io.IOException;

/**
 * Detailed class statistic command
 */
public class DetailedClassStatisticCommand extends Command {
	
	/**
	 * Ctor
	 * @param jvmMon JVMMon console
	 * @param localOutput If set to true, the result is printed locally, otherwise it is dumped by the VM
	 */
	public DetailedClassStatisticCommand(JvmMonConsole jvmMon, boolean localOutput) {
		// This uses the same operation as ClassStatisticCommand; the detail level is chosen per
		// call below.
		super(jvmMon, localOutput ? CommandType.VM_PRINT_OPERATION : CommandType.VM_DUMP_OPERATION,
			  localOutput ? MonitorOperation.GET_CLASS_STATISTIC : null);
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getHelpText()
	 */
	@Override
	public String getHelpText() {
		return (localOutput() ? "Prints" : "Dumps") + " detailed class statistics of a VM";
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
		return (localOutput() ? "print" : "dump") + " detailed class statistic";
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
					
		// print or dump class statistic
		for(MonitoredVm vm : vms) {
			if(localOutput()) {
				if(vms.length > 1) {
					printVMHeader(vm);
				}
				// The second argument true is what makes this statistic detailed.
				printLines(vm.dumpClassStatistic(false, true).result);
			} else {
				// The dump is left to the VM, and the returned result is not read.
				vm.dumpClassStatistic(true, true);
			}
		}
		
		return true;
	}
}
