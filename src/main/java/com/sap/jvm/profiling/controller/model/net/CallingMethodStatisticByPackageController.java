package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

/**
 * Controller for a flat package statistic
 *
 */
public interface CallingMethodStatisticByPackageController extends TableResourceController, RootSensitiveController, CallingNetworkController<TypedTableModel, CallingMethodStatisticByPackageController> {

}
