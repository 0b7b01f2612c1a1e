package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

/**
 * Controller for a detailed socket statistic
 */
public interface CalledDetailedSocketStatisticController extends TableResourceController, CalledNetworkController<TypedTableModel, CalledDetailedSocketStatisticController> {

}
