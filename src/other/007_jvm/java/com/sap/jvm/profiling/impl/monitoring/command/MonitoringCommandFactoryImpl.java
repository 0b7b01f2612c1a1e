package com.sap.jvm.profiling.impl.monitoring.command;

import com.sap.jvm.profiling.monitoring.command.DisableMonitoringBoardTraceCommand;
import com.sap.jvm.profiling.monitoring.command.EnableMonitoringBoardTraceCommand;
import com.sap.jvm.profiling.monitoring.command.MonitoringCommandFactory;

/**
 * Factory for monitoring board trace commands. Each call returns a new instance, and nothing is
 * cached or shared between calls.
 */
public class MonitoringCommandFactoryImpl
	implements MonitoringCommandFactory {
	/**
	 * Creates a enable monitoring board trace command.
	 * 
	 * @param onlyFirst true, if only the first monitoring board is to be traced.
	 * @return a new enable monitoring board trace command
	 */
	@Override
	public EnableMonitoringBoardTraceCommand createEnableMonitoringBoardTraceCommand(boolean onlyFirst) {
		return new EnableMonitoringBoardTraceCommandImpl(onlyFirst);
	}

	/**
	 * Creates a disable monitoring board trace command.
	 * 
	 * @return a new disable monitoring board trace command.
	 */
	@Override
	public DisableMonitoringBoardTraceCommand createDisableMonitoringBoardTraceCommand() {
		return new DisableMonitoringBoardTraceCommandImpl();
	}
}
