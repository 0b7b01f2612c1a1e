package com.sap.jvm.profiling.monitoring.command;

/**
 * A factory that creates monitoring commands.
 * 
 */
public interface MonitoringCommandFactory {

	/**
	 * Creates a command that enables monitoring events.
	 * 
	 * @param onlyFirst If true only the necessary information for the first event is logged
	 * @param fullLogging Defines after every how much gc shall a monitoring board event be send
	 * @param updateLogging Defines after every how much gc shall a monitoring board diff event be send
	 * @return the corresponding command
	 */
	public EnableMonitoringBoardTraceCommand createEnableMonitoringBoardTraceCommand(boolean onlyFirst, int fullLogging, int updateLogging);
	
	/**
	 * Creates a command that disables monitoring events.
	 * 
	 * @return the corresponding command
	 */
	public DisableMonitoringBoardTraceCommand createDisableMonitoringBoardTraceCommand();
	
	
}
