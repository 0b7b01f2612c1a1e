/*
 * Prints the debugging state of each selected VM. For every VM it reads a VmDebugInfo and formats
 * four lines: the state description, the debug port, the debug client, and whether access is local
 * only or global. The lines are printed under a VM header when more than one VM is selected.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.monitor.vm.VmDebugInfo;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Class which maps the "print debugging information" JVMMon command.
 */
public class PrintDebuggingInformationCommand extends Command {
	/**
	 * Constructor
	 * @param jvmMon the jvmMon console from which the command should be called
	 */
	public PrintDebuggingInformationCommand(JvmMonConsole jvmMon)
	{
		super(jvmMon, CommandType.VM_PRINT_OPERATION);
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.tools.monitor.jvmmon.command.Command#getHelpText()
	 */
	public String getHelpText()
	{
		return "Prints information about the debugging state of a VM";
	}

	@Override
	public String getSyntax()
	{
		return getOpcode();
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.tools.monitor.jvmmon.command.Command#getDetailedHelpText()
	 */
	public String getDetailedHelpText() {
		return getHelpText();
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.tools.monitor.jvmmon.command.Command#getOpcode()
	 */
	public String getOpcode()
	{
		return "print debugging information";
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.tools.monitor.jvmmon.command.Command#executeInternal(java.lang.String[])
	 */
	@Override
	protected boolean executeInternal(String[] args)
			throws InvalidVmException, IOException
	{
		Vm[] vms = getSelectedVms();

		// A null selection means false, with nothing printed.
		if (vms == null)
			return false;

		for (Vm vm : vms) {
			if (vms.length > 1) {
				printVMHeader(vm);
			}

			// A fresh list per VM keeps one VM's lines from being repeated under the next VM's
			// header.
			ArrayList<String> lines = new ArrayList<String>();

			VmDebugInfo debugInfo = vm.getDebugInfo();
			lines.add("State : " + debugInfo.getDebugState().getDescription());
			lines.add("Port  : " + debugInfo.getDebugPort());
			lines.add("Client: " + debugInfo.getDebugClient());
			// Exactly one of the two access lines is added, so each VM prints exactly four lines.
			if (debugInfo.isLocalOnly()) {
				lines.add("Only locally accessible");
			}
			else {
				lines.add("Globally accessible");
			}

			printLines(lines);
		}

		// all data printed
		return true;
	}

}
