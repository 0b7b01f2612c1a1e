package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

/**
 * Controller for a flat filter statistic
 */
public interface CalledFilterStatisticController extends TableResourceController, RootSensitiveController, CalledNetworkController<TypedTableModel, CalledFilterStatisticController> {

}
