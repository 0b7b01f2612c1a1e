package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

/**
 * Called service statistic interface.
 *
 */
public interface CalledServiceStatisticController extends TableResourceController, CalledNetworkController<TypedTableModel, CalledServiceStatisticController>  {

}
