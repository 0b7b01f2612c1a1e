package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

/**
 * Controller for a calling detailed socket statistic
 */
public interface CallingDetailedSocketStatisticController extends TableResourceController, CallingNetworkController<TypedTableModel, CallingDetailedSocketStatisticController> {

}
