package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

/**
 * Controller for a calling method statistic.
 *
 */
public interface CallingMethodStatisticController extends TableResourceController, RootSensitiveController, CallingNetworkController<TypedTableModel, CallingMethodStatisticController> {

}
