/*
 * Base contract for network views, offering two boolean queries: whether anything is selected, and
 * heartbeat presence.
 */
package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.ResourceController;

public interface NetworkController<T extends ResourceController> {

	boolean isAnySelected();

	boolean hasHeartBeat();

}
