package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

/**
 * Controller for a calling host statistic.
 *
 */
public interface CallingHostStatisticController extends TableResourceController, CallingNetworkController<TypedTableModel, CallingHostStatisticController> {

}
