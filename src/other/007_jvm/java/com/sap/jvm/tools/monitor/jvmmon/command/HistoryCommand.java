package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

/**
 * Prints the executed command history.
 */
public class HistoryCommand extends Command
{

	/**
	 * Constructs a new HistoryCommand command instance.
	 * 
	 * @param jvmMon
	 *            the JVM monitor instance responsible for this command
	 */
	public HistoryCommand(JvmMonConsole jvmMon)
	{
		super(jvmMon, CommandType.JVMMON_OPERATION);
	}

	@Override
	public String getHelpText()
	{
		return "shows a list of the commands executed";
	}

	@Override
	public String getDetailedHelpText()
	{
		return getOpcode();
	}

	@Override
	public String getOpcode()
	{
		return "history";
	}

	@Override
	protected boolean executeInternal(String[] args)
	{
		System.out.println("History:");
		for (int i = 0; i < jvmMon.getHistory().size(); i++)
		{
			String element = (String) jvmMon.getHistory().get(i);
			// Positions start at 0, so the first command is listed as 0 padded to four characters,
			// followed by ": " and the command text.
			System.out.println(JvmMonConsole.getPaddedNumber(i, 4) + ": " + element);
		}

		return true;
	}
}
