/*
 * Checks that the "method" argument has the form method@bci with a positive numeric bci, then
 * sends the method part and the bci text to every selected VM as a FORCE_OSR_COMPILE operation and
 * prints each reply. Bad input prints one reason and returns false before any VM is contacted.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon.command.argument.CommandStringArgument;

import java.io.IOException;

/**
 * Command implementation which causes the selected VMs to force a compilation
 * for the specified method and branch bci.
 */
public class ForceOSRCompileCommand extends Command
{
	/**
	 * The "method(s)" string argument.
	 */
	private CommandStringArgument flagsArg = cmdArgs.addStringArgument("method", false, ".");

	/**
	 * Constructs a new ForceOSRCompileCommand command instance.
	 * 
	 * @param jvmMon
	 *            the JVM monitor instance responsible for this command
	 */
	public ForceOSRCompileCommand(JvmMonConsole jvmMon)
	{
		super(jvmMon, CommandType.VM_PRINT_OPERATION, MonitorOperation.FORCE_OSR_COMPILE);
	}

	@Override
	public String getHelpText()
	{
		return "Force osr compilation of the specified method.";
	}

	@Override
	public String getDetailedHelpText()
	{
		return getOpcode() + " method='method@bci'";
	}

	@Override
	public String getOpcode()
	{
		return "osrcompile";
	}

	@Override
	protected boolean executeInternal(String[] args) throws InvalidVmException, IOException
	{
		Vm[] vms = getSelectedVms();
		if (vms == null)
		{
			return false;
		}

		String methodString = flagsArg.getValue();
		methodString = methodString.trim();
		String bciString = "";

		// Splits at the first '@', so for "Foo.bar@12" the method part is "Foo.bar" and the bci
		// text is "12".
		int indexOfAt = methodString.indexOf('@'); // bci
		if (indexOfAt == -1)
		{
			printLine("Required format 'method@bci' / no '@' character found");
			return false;
		}
		else
		{
			bciString = methodString.substring(indexOfAt + 1);
			if (bciString.length() == 0)
			{
				printLine("Required format 'method@bci' / no branch bci found");
				return false;
			}

			int bci;
			try
			{
				// Trimming covered only the whole string, so a space after the '@' (as in "bar@
				// 12") makes parsing fail here.
				bci = Integer.valueOf(bciString);
			}
			catch (NumberFormatException e)
			{
				printLine("Required format 'method@bci' / bci branch must be numerical");
				return false;
			}

			// Rejects zero and negative values such as "bar@0" or "bar@-3".
			if (bci < 1)
			{
				printLine("Required format 'method@bci' / branch bci needs to be a positive integer");
				return false;
			}
		}

		methodString = methodString.substring(0, indexOfAt);

		for (Vm vm : vms)
		{
			if (vms.length > 1)
			{
				printVMHeader(vm);
			}

			// The bci is sent as the original text, not the parsed int, so "bar@007" passes "007"
			// to the VM.
			printLines(vm.performOperation(MonitorOperation.FORCE_OSR_COMPILE, new String[] { methodString, bciString }));
		}

		return true;
	}
}
