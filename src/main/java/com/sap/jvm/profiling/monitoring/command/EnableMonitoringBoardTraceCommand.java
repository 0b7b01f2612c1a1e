package com.sap.jvm.profiling.monitoring.command;

import com.sap.jvm.profiling.core.command.Command;

/**
 * This command enables MonitoringBoardEvent's.
 *
 */
public interface EnableMonitoringBoardTraceCommand extends Command {
	
}
