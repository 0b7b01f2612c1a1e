package com.sap.jvm.profiling.monitoring.event;

import com.sap.jvm.profiling.monitoring.response.DisableMonitoringBoardTraceResponse;
import com.sap.jvm.profiling.monitoring.response.EnableMonitoringBoardTraceResponse;

/**
 * A handler invoked when monitoring board information have been provided by an agent.
 *
 */
public interface MonitoringEventHandler {

	/**
	 * Called once on successful enabling of monitoring board events to a request from the client.
	 * @param response
	 */
	public void handle(EnableMonitoringBoardTraceResponse response);
	
	/**
	 * Called once on successful disabling of monitoring board events.
	 * @param response
	 */
	public void handle(DisableMonitoringBoardTraceResponse response);
	
	/**
	 * Called for every MonitoringBoardEvent provided by the VM.
	 * 
	 * @param event
	 */
	public void handle(MonitoringBoardEvent event);
	
	/**
	 * Called for every MonitoringBoardDiffEvent provided by the VM.
	 * 
	 * @param diff the diff event
	 * @param completeContent the complete monitoring board with applied diff
	 */
	public void handle(MonitoringBoardDiffEvent diff, byte[] completeContent);
	
}
