/*
 * Hands out alert enable and disable commands, building a new instance on every call rather than
 * reusing one.
 */
package com.sap.jvm.profiling.impl.alert.command;

import com.sap.jvm.profiling.alert.command.AlertCommandFactory;
import com.sap.jvm.profiling.alert.command.DisableAlertCommand;
import com.sap.jvm.profiling.alert.command.EnableAlertCommand;

public class AlertCommandFactoryImpl implements AlertCommandFactory {

	public DisableAlertCommand createDisableAlertCommand() {
		return new DisableAlertCommandImpl();
	}

	public EnableAlertCommand createEnableAlertCommand() {
		return new EnableAlertCommandImpl();
	}

}
