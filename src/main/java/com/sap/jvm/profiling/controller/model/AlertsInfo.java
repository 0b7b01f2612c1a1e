package com.sap.jvm.profiling.controller.model;

import com.sap.jvm.profiling.alert.event.AlertEventHandler;

/**
 * Interface of monitoring alerts from profiling results API
 *
 */
public interface AlertsInfo {
	/**
	 * Registers a handler that receives alert events from the profiling results.
	 */
	void registerAlertsHandler(AlertEventHandler handler);
}
