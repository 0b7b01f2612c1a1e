package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;

/**
 * <p>
 * A {@link DetailedSocketStatisticController} supports finding hotspots on a
 * socket level while having complete call stacks available.
 * 
 */
public interface DetailedSocketStatisticController extends
		TableResourceController,
		CalledNetworkController<DetailedSocketStatisticController> {
}
