package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon.command.argument.CommandStringArgument;

import java.io.IOException;

/**
 * Command implementation which causes the selected VMs to force a compilation
 * for the specified method(s).
 */
public class ForceCompileCommand extends Command
{
	/**
	 * The "method(s)" string argument.
	 */
	private CommandStringArgument flagsArg = cmdArgs.addStringArgument("method", false, ".");

	/**
	 * Constructs a new ForceCompileCommand command instance.
	 * 
	 * @param jvmMon
	 *            the JVM monitor instance responsible for this command
	 */
	public ForceCompileCommand(JvmMonConsole jvmMon)
	{
		super(jvmMon, CommandType.VM_PRINT_OPERATION, MonitorOperation.FORCE_COMPILE);
	}

	@Override
	public String getHelpText()
	{
		return "Force compilation of the named method(s).";
	}

	@Override
	public String getDetailedHelpText()
	{
		// The method argument defaults to ".".
		return getOpcode() + " method=<method(s)>[!]";
	}

	@Override
	public String getOpcode()
	{
		return "compile";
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
		// Trimming happens first, so spaces after a trailing '!' do not hide it.
		methodString = methodString.trim();
		String blocking = "";

		// Only the first '!' counts, and everything from it on is dropped. "Foo.bar!" gives method
		// "Foo.bar" with blocking "!", and "Foo!x" gives "Foo".
		int indexOfBlockingMarker = methodString.indexOf('!'); // ! indicates a
																// wait until
																// compile
																// process is
																// done
		if (indexOfBlockingMarker != -1)
		{
			blocking = "!";
			methodString = methodString.substring(0, indexOfBlockingMarker);
		}

		for (Vm vm : vms)
		{
			if (vms.length > 1)
			{
				printVMHeader(vm);
			}

			// Two arguments are always sent, and blocking stays "" unless a '!' was found.
			printLines(vm.performOperation(MonitorOperation.FORCE_COMPILE, new String[] { methodString, blocking }));
		}

		return true;
	}
}
