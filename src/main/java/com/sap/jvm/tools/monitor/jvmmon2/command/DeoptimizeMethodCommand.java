package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon2.command.argument.CommandStringArgument;

import java.io.IOException;

/**
 * Deoptimize specific method command
 */
public class DeoptimizeMethodCommand extends Command {
	// members
	private CommandStringArgument flagsArg = cmdArgs.addStringArgument("method", false, ".");
	
	/**
	 * Ctor
	 * @param jvmMon JVMMon console
	 */
	public DeoptimizeMethodCommand(JvmMonConsole jvmMon) {
		// A non-null operation ties isSupported() to the selected VMs offering it.
		super(jvmMon, CommandType.VM_JIT_OPERATION, MonitorOperation.DEOPTIMIZE_METHOD);
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getHelpText()
	 */
	@Override
	public String getHelpText() {
		return "Deoptimizes all activations of the specified method(s)";
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getSyntax()
	 */
	@Override
	public String getSyntax() {
		return getOpcode() + " method=<part of method name>";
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
		return "deoptimize";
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
			
		// retrieve method string
		String methodString = flagsArg.getValue();
		// Leading and trailing blanks are removed before the string is sent. The same string goes
		// to every VM.
		methodString = methodString.trim();
		
		// perform method deoptimizations
		for(MonitoredVm vm : vms) {
			if(vms.length > 1) {
				printVMHeader(vm);
			}
			
			// Each VM's answer is printed, preceded by a header when several VMs are selected.
			printLines(vm.deoptimizeMethod(methodString).result);
		}
		
		return true;
	}
}
