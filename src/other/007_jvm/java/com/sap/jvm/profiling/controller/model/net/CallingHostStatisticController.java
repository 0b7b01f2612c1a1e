/*
 * A table controller exposing the calling network operations, bound to its own type.
 */
package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;

public interface CallingHostStatisticController extends TableResourceController, CallingNetworkController<CallingHostStatisticController> {

}
