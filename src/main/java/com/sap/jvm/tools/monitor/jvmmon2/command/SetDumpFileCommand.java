/*
 * Redirects the monitor's print output, either to standard output or to a file named in the
 * arguments. The console flag given at construction fixes which of the two this instance does, and
 * getOpcode, getSyntax and getHelpText all branch on it.
 */
package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.tools.console.ConsoleWriter;
import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon2.command.argument.CommandStringArgument;

import java.io.FileNotFoundException;
import java.io.IOException;

public class SetDumpFileCommand extends Command {

	private CommandStringArgument fileArg;
	private CommandStringArgument modeArg;
	/**
	 * Set once in the constructor; when it is true, fileArg and modeArg are never registered and
	 * stay null.
	 */
	private boolean console;

	private final static ConsoleWriter CONSOLE_WRITER = new ConsoleWriter(System.out);

	public SetDumpFileCommand(JvmMonConsole jvmMon, boolean console) {
		super(jvmMon, Command.CommandType.JVMMON_OPERATION);

		this.console = console;

		if (!console) {
			fileArg = cmdArgs.addStringArgument("file", false, "dump.txt");
			modeArg = cmdArgs.addStringArgument("mode", true, "append");
		}
	}

	@Override
	public String getHelpText() {
		return console ? "Redirect print commands to console output" : "Redirect print commands to local file";
	}

	@Override
	public String getDetailedHelpText() {
		return getHelpText();
	}

	@Override
	public String getSyntax() {
		return console ? getOpcode() : getOpcode() + " file=<filename> [mode=<append|overwrite>]";
	}

	@Override
	public String getOpcode() {
		return console ? "print to console" : "print to file";
	}

	@Override
	protected boolean executeInternal(String[] args) throws IOException {

		// This check must come before any use of fileArg or modeArg, because both are null in
		// console mode.
		if (console) {
			jvmMon.setOutput(CONSOLE_WRITER);
			return true;
		}

		String fileName = fileArg.getValue();
		// Only the exact string overwrite truncates the file; any other mode value, such as append
		// or a misspelling, appends.
		boolean append = !modeArg.getValue().equals("overwrite");

		if (fileName == null) {
			jvmMon.setOutput(CONSOLE_WRITER);
		} else {
			try {
				jvmMon.setOutput(new ConsoleWriter(fileName, append));
			} catch (FileNotFoundException e) {
				System.out.println("Couldn't open print file " + fileName);
				// setOutput is never called on this path, so the current writer is not replaced.
				return false;
			}
		}

		return true;
	}

}
