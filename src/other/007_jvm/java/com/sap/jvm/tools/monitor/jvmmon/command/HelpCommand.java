/*
 * Prints help for the console commands that jvmMon lists. With no argument it groups every command
 * by its CommandType, in enum order, and prints opcode and short help in aligned columns, followed
 * by the history shortcuts. With an argument it prints detailed and short help only for opcodes
 * starting with that prefix.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * Command implementation which prints a help text.
 */
public class HelpCommand extends Command
{

	/**
	 * Constructs a new HelpCommand command instance.
	 * 
	 * @param jvmMon
	 *            the JVM monitor instance responsible for this command
	 */
	public HelpCommand(JvmMonConsole jvmMon)
	{
		super(jvmMon, CommandType.JVMMON_OPERATION);
	}

	@Override
	public String getHelpText()
	{
		return "shows the help text";
	}

	@Override
	public String getDetailedHelpText()
	{
		return getOpcode();
	}

	@Override
	public String getOpcode()
	{
		return "help";
	}

	@Override
	protected boolean executeInternal(String[] args)
	{
		ArrayList<Command> commands = jvmMon.getCommands();

		if (args.length == 0)
		{
			// Print complete help text
			int maxLen = 0;
			for (Command cmd : commands)
			{
				maxLen = Math.max(maxLen, cmd.getOpcode().length());
			}

			// Pads the first column three characters past the longest opcode; a longest opcode of
			// 20 characters gives "%-23s - %s\n".
			String formatString = "%-" + (maxLen + 3) + "s - %s\n";

			@SuppressWarnings("unchecked")
			ArrayList<Command>[] cmdsClassified = (ArrayList<Command>[]) Array.newInstance(ArrayList.class, Command.CommandType.values().length);
			for (Command cmd : commands)
			{
				CommandType cmdType = cmd.getType();

				ArrayList<Command> typeClass = cmdsClassified[cmdType.id];
				// Slots are created lazily, the first time a command of that type is seen.
				if (typeClass == null)
				{
					typeClass = new ArrayList<Command>();
					cmdsClassified[cmdType.id] = typeClass;
				}
				typeClass.add(cmd);
			}

			System.out.println();
			// Groups are printed in the enum's declaration order, with a blank line after each
			// group.
			for (CommandType cmdType : CommandType.values())
			{
				ArrayList<Command> typeClass = cmdsClassified[cmdType.id];

				for (Command cmd : typeClass)
				{
					System.out.printf(formatString, cmd.getOpcode(), cmd.getHelpText());
				}

				System.out.println();
			}
			System.out.println();
			System.out.printf(formatString, "!", "repeats the last command.");
			System.out.printf(formatString, "!!", "repeats the last command.");
			System.out.printf(formatString, "!N", "repeats command with number N in history.");
			System.out.printf(formatString, "!TEXT", "repeats command that started with TEXT.");
		}
		else
		{
			// Print the help text for the commands that begin with the first
			// argument
			int maxLen = 0;
			for (Command cmd : commands)
			{
				// Prefix match: "dump" selects every opcode beginning with "dump", and an empty
				// argument matches all commands.
				if (cmd.getOpcode().startsWith(args[0]))
				{
					// Here the width comes from the detailed help text, since that text fills the
					// first column.
					maxLen = Math.max(maxLen, cmd.getDetailedHelpText().length());
				}
			}

			String formatString = "%-" + (maxLen + 3) + "s - %s\n";

			// Matches keep the order of jvmMon's command list.
			for (int i = 0; i < commands.size(); i++)
			{
				if (commands.get(i).getOpcode().startsWith(args[0]))
				{
					System.out.printf(formatString, commands.get(i).getDetailedHelpText(), commands.get(i).getHelpText());
				}
			}
		}

		return true;
	}
}
