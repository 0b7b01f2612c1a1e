/*
 * Maps CreateAlertsController name elements to AlertsControllerImpl in the handler factory. The
 * element given is built with a null configuration id.
 */
package com.sap.jvm.profiling.controller.impl.model.alerts;

import com.sap.jvm.profiling.controller.impl.model.ResourceControllerResourceHandlerFactory;

public class AlertsControllerResourceHandlerFactory extends ResourceControllerResourceHandlerFactory {
	
	public AlertsControllerResourceHandlerFactory() {
		add(new CreateAlertsController((String)null), AlertsControllerImpl.class);
	}

}
