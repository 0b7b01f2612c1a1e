/*
 * Ends the whole console process with exit status 0 when the quit opcode is entered.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

/**
 * Quits the console program.
 */
public class QuitCommand extends Command {

	public QuitCommand(JvmMonConsole jvmMon) {
		super(jvmMon, CommandType.JVMMON_OPERATION);
	}

	@Override
	public String getHelpText() {
		return "quits the program";
	}

	@Override
	public String getDetailedHelpText() {
		return getOpcode();
	}

	@Override
	public String getOpcode() {
		return "quit";
	}

	@Override
	protected boolean executeInternal(String[] args) {
		// System.exit does not return normally, so the return below is never reached; it only
		// satisfies the boolean signature.
		System.exit(0);
		return true;
	}

}
