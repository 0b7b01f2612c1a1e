/*
 * Sends one flags string, read from the "flags" argument, to every selected VM so that each VM
 * changes its command line flags. Command.execute parses the arguments before executeInternal
 * reads the value. No monitor operation is passed to the constructor, so isSupported() always
 * returns true and nothing is printed locally.
 */
package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon2.command.argument.CommandStringArgument;

import java.io.IOException;

/**
 * Change command line flags of a VM
 */
public class ChangeCommandLineFlagsCommand extends Command {
	// members
	private CommandStringArgument flagsArg = cmdArgs.addStringArgument("flags", false, "");
	
	/**
	 * Ctor
	 * @param jvmMon JVMMon console
	 */
	public ChangeCommandLineFlagsCommand(JvmMonConsole jvmMon) {
		super(jvmMon, CommandType.VM_MISC_OPERATION);
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getHelpText()
	 */
	@Override
	public String getHelpText() {
		return "Changes command line flags of a VM";
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getSyntax()
	 */
	@Override
	public String getSyntax() {
		// Built from getOpcode(), so the shown syntax follows any change to the opcode.
		return getOpcode() + " flags=\"<flag_1> ... <flag_n>\"";
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getDetailedHelpText()
	 */
	@Override
	public String getDetailedHelpText() {
		StringBuilder str = new StringBuilder();
		
		str.append(getHelpText()).append(".\n\n");
		str.append("Example:\n");
		str.append("  change command line flag flags=-XX:+LogCompilation");
		
		return str.toString();
	}	

	/* (non-Javadoc)
	 * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getOpcode()
	 */
	@Override
	public String getOpcode() {
		return "change command line flag";
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#executeInternal(java.lang.String[])
	 */
	@Override
	protected boolean executeInternal(String[] args) throws IOException {
		// determine VMs
		MonitoredVm[] vms = getSelectedVms();
		// An empty selection is turned into null by getSelectedVms(); returning false makes
		// execute() report the command as failed.
		if(vms == null) {
			return false;
		}
				
		// retrieve flags string
		String flags = flagsArg.getValue();
		
		// set flags
		for(MonitoredVm vm  : vms) {			
			// The whole string, for example "-XX:+LogCompilation", goes unchanged to each VM, and
			// the VM's result is neither checked nor printed.
			vm.changeCommandLineFlags(flags);
		}
		
		return true;
	}
}
