package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;

/**
 * With at least one socket available, the
 * {@link CalledOpenSocketStatisticController} can be used to find hotspots on a
 * socket level.
 * 
 */
public interface CalledOpenSocketStatisticController extends
		TableResourceController,
		CalledNetworkController<CalledOpenSocketStatisticController> {

}
