/*
 * A table controller for the called network operations, passing its own type as the parameter.
 */
package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;

public interface CalledDetailedSocketStatisticController extends TableResourceController, CalledNetworkController<CalledDetailedSocketStatisticController> {

}
