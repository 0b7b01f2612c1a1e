/*
 * Table view of socket statistics whose called-side navigation returns SocketStatisticController
 * itself.
 */
package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;

public interface SocketStatisticController extends TableResourceController, CalledNetworkController<SocketStatisticController> {

}
