/*
 * Extends CommandFactory with creators for heartbeat and alert commands. Enabling a heartbeat has
 * two overloads, one taking no interval and one taking an interval in milliseconds. Changing the
 * interval takes only the new millisecond value. The alert commands come from the alert package
 * but are built through this same factory.
 */
package com.sap.jvm.profiling.core.command;

import com.sap.jvm.profiling.alert.command.DisableAlertCommand;
import com.sap.jvm.profiling.alert.command.EnableAlertCommand;

public interface CoreCommandFactory extends CommandFactory {
	public EnableHeartBeatCommand createEnableHeartBeatCommand();
	public EnableHeartBeatCommand createEnableHeartBeatCommand(long heartBeatIntervalMillis);
	public DisableHeartBeatCommand createDisableHeartBeatCommand();
	public ChangeHeartBeatIntervalCommand createChangeHeartBeatIntervalCommand(long heartBeatIntervalMillis);
	public EnableAlertCommand createEnableAlertCommand();
	public DisableAlertCommand createDisableAlertCommand();
}
