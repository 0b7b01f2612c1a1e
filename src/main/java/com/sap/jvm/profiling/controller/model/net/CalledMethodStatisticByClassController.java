package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

/**
 * Controller for a flat class statistic
 *
 */
public interface CalledMethodStatisticByClassController extends TableResourceController, RootSensitiveController, CalledNetworkController<TypedTableModel, CalledMethodStatisticByClassController> {

}
