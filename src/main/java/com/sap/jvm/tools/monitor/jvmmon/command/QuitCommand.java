/*
 * Ends the whole Jvmmon process when the user enters quit.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

public class QuitCommand extends Command  {

	public QuitCommand(JvmMonConsole jvmMon) {
		super(jvmMon,CommandType.JVMMON_OPERATION);
	}
	
	@Override
	public String getHelpText() {
		return "Quits Jvmmon";
	}

	@Override
	public String getDetailedHelpText() {
		return getHelpText();
	}

	@Override
	public String getSyntax() {
		return getOpcode();
	}

	@Override
	public String getOpcode() {
		return "quit";
	}

	@Override
	protected boolean executeInternal(String[] args) {
		// System.exit does not return normally, so the return statement is never reached; it only
		// satisfies the method's boolean return type.
		System.exit(0);
		return true;
	}
}
