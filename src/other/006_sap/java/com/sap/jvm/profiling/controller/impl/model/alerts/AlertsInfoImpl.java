/*
 * Holds a single alert event handler and hands it to a profiling reader, whichever comes first:
 * handler registration or reader setup. Before initHandler runs, registerAlertsHandler only stores
 * the handler. After that, each newly registered handler goes straight to the controller's reader.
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
	
	public AlertsInfoImpl(Controller controller) {
		this.controller = controller;
	}
	
	public void registerAlertsHandler(AlertEventHandler alertHandler) {
		this.alertsHandler = alertHandler;
		if (this.alreadyInitializedHandlers) {
			this.controller.getReader().registerAlertEventHandler(alertHandler);
		}
	}
	
	public void initHandler(ProfilingReader reader) {
		// With no stored handler, initHandler only records that later registrations must be
		// forwarded at once.
		if (alertsHandler != null) {
			reader.registerAlertEventHandler(alertsHandler);
		}
		this.alreadyInitializedHandlers = true;
	}
}
