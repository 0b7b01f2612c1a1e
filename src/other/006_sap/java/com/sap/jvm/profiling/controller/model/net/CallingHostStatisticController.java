/*
 * Table view of calling-side host statistics whose navigation returns
 * CallingHostStatisticController.
 */
package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;

public interface CallingHostStatisticController extends TableResourceController, CallingNetworkController<CallingHostStatisticController> {

}
