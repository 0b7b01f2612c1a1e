package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

/**
 * Controller for a calling service statistic.
 * 
 *
 */
public interface CallingServiceStatisticController extends TableResourceController, CallingNetworkController<TypedTableModel, CallingServiceStatisticController> {

}
