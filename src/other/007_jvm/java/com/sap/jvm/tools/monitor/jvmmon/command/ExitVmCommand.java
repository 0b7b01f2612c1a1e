/*
 * Asks for confirmation on the console and, only if the user answers "1", tells every selected VM
 * to exit; the return value reports whether the exit was sent.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;

/**
 * Command implementation which causes the selected VMs to exit.
 */
public class ExitVmCommand extends Command
{

	/**
	 * Constructs a new ExitVmCommand command instance.
	 * 
	 * @param jvmMon
	 *            the JVM monitor instance responsible for this command
	 */
	public ExitVmCommand(JvmMonConsole jvmMon)
	{
		super(jvmMon, CommandType.VM_ADMINISTRATION);
	}

	@Override
	public String getHelpText()
	{
		return "exits a VM";
	}

	@Override
	public String getDetailedHelpText()
	{
		return getOpcode();
	}

	@Override
	public String getOpcode()
	{
		return "exit vm";
	}

	@Override
	protected boolean executeInternal(String[] args) throws InvalidVmException, IOException
	{
		Vm[] vms = getSelectedVms();
		if (vms == null)
		{
			return false;
		}

		boolean exit = false;
		// Without an input reader no question is asked, so exit stays false and no VM is touched.
		if (jvmMon.getInput() != null)
		{
			if (vms.length > 1)
			{
				System.out.print("Do you really want to exit all selected VMs (1 = yes, 0 = no)? => ");
			}
			else
			{
				System.out.print("Do you really want to exit the selected VM (1 = yes, 0 = no)? => ");
			}
			// Only the exact text "1" confirms; "yes", " 1", or a null from end of input all count
			// as no.
			exit = "1".equals(jvmMon.getInput().readLine());
		}

		if (exit)
		{
			for (Vm vm : vms)
			{
				// Each VM is passed the exit status 1.
				vm.exit(1);
			}
		}

		return exit;
	}
}
