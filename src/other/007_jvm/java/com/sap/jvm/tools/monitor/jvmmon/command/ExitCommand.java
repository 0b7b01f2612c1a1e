package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

/**
 * Command implementation which quits the jvmmon application.
 */
public class ExitCommand extends Command
{
	/**
	 * Constructs a new ExitCommand command instance.
	 * 
	 * @param jvmMon
	 *            the JVM monitor instance responsible for this command
	 */
	public ExitCommand(JvmMonConsole jvmMon)
	{
		super(jvmMon, CommandType.JVMMON_OPERATION);
	}

	@Override
	public String getHelpText()
	{
		return "exits the program";
	}

	@Override
	public String getDetailedHelpText()
	{
		return getOpcode();
	}

	@Override
	public String getOpcode()
	{
		return "exit";
	}

	@Override
	protected boolean executeInternal(String[] args)
	{
		// System.exit does not return, so the process ends here with status 0. The return below is
		// only there for the compiler.
		System.exit(0);
		return true;
	}
}
