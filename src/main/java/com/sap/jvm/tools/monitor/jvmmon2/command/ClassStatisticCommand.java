package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;

import java.io.IOException;

/**
 * Class statistic command
 */
public class ClassStatisticCommand extends Command {	
	/**
	 * Ctor
	 * @param jvmMon JVMMon console
	 * @param localOutput If set to true, the result is printed locally, otherwise it is dumped by the VM
	 */
	public ClassStatisticCommand(JvmMonConsole jvmMon, boolean localOutput) {
		// monitorOp is set only in print mode, so localOutput() tells the two modes apart. A dump
		// instance has no operation, so isSupported() is always true for it.
		super(jvmMon, localOutput ? CommandType.VM_PRINT_OPERATION : CommandType.VM_DUMP_OPERATION, 
			  localOutput ? MonitorOperation.GET_CLASS_STATISTIC : null);
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getHelpText()
	 */
	@Override
	public String getHelpText() {
		return (localOutput() ? "Prints" : "Dumps") + " class statistics of a VM";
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
		return (localOutput() ? "print" : "dump") + " class statistic";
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
			// Print mode shows the result here; dump mode leaves the output to the VM.
			if(localOutput()) {
				if(vms.length > 1) {
					printVMHeader(vm);
				}
				// The second argument false is the only difference from
				// DetailedClassStatisticCommand.
				printLines(vm.dumpClassStatistic(false, false).result);
			} else {
				// Only the dump is requested, and the returned result is not read.
				vm.dumpClassStatistic(true, false);
			}
		}
		
		return true;
	}
}
