/*
 * A table controller with the called network operations, typed to itself, without root
 * sensitivity.
 */
package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;

public interface CalledMethodStatisticController extends TableResourceController, CalledNetworkController<CalledMethodStatisticController> {

}
