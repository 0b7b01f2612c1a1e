/*
 * Holds one alert event handler and delivers it to the profiling reader whatever the call order. A
 * handler registered before initHandler is passed to the reader there. A handler registered
 * afterwards goes straight to the controller's reader.
 */
package com.sap.jvm.profiling.controller.impl.model.alerts;

import com.sap.jvm.profiling.alert.event.AlertEventHandler;
import com.sap.jvm.profiling.controller.Controller;
import com.sap.jvm.profiling.controller.model.AlertsInfo;
import com.sap.jvm.profiling.core.ProfilingReader;

public class AlertsInfoImpl implements AlertsInfo {
	
	protected AlertEventHandler alertsHandler;
	private boolean alreadyInitializedHandlers;
	private Controller controller;

	public AlertsInfoImpl(Controller controller){
		this.controller = controller;
	}
	
	@Override
	public void registerAlertsHandler(AlertEventHandler alertHandler) {
		// The new handler replaces the stored one; it reaches a reader only once initHandler has
		// run.
		alertsHandler = alertHandler;
		if (alreadyInitializedHandlers){
			controller.getReader().registerAlertEventHandler(alertHandler);
		}
	}
	
	public void initHandler(ProfilingReader reader){
		if (alertsHandler != null){
			reader.registerAlertEventHandler(alertsHandler);
		}
		// Set even when no handler was stored yet, so later registrations go directly to the
		// reader.
		alreadyInitializedHandlers = true;
	}

}
