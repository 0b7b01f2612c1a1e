/*
 * Hands out the monitoring command implementations behind their interfaces, so callers never
 * construct the Impl classes directly. It holds no state, so one instance can serve any number of
 * calls.
 */
package com.sap.jvm.profiling.impl.monitoring.command;

import com.sap.jvm.profiling.monitoring.command.DisableMonitoringBoardTraceCommand;
import com.sap.jvm.profiling.monitoring.command.EnableMonitoringBoardTraceCommand;
import com.sap.jvm.profiling.monitoring.command.MonitoringCommandFactory;

public class MonitoringCommandFactoryImpl implements MonitoringCommandFactory {

	public MonitoringCommandFactoryImpl() {
	}

	@Override
	public EnableMonitoringBoardTraceCommand createEnableMonitoringBoardTraceCommand(boolean onlyFirst, int fullInterval, int updateInterval) {
		return new EnableMonitoringBoardTraceCommandImpl(onlyFirst, fullInterval, updateInterval);
	}

	@Override
	public DisableMonitoringBoardTraceCommand
			createDisableMonitoringBoardTraceCommand() {
		return new DisableMonitoringBoardTraceCommandImpl();
	}

}
