package com.sap.jvm.profiling.monitoring.command;

import com.sap.jvm.profiling.core.command.Command;

/**
 * This command disables MonitoringBoardEvent's until the next EnableMonitoringBoardTraceCommand.
 *
 */
public interface DisableMonitoringBoardTraceCommand extends Command {
	
}
