package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

/**
 * Controller for a flat classloader statistic 
 *
 */
public interface CallingMethodStatisticByClassLoaderController extends TableResourceController, RootSensitiveController, CallingNetworkController<TypedTableModel, CallingMethodStatisticByClassLoaderController> {

}
