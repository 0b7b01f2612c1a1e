package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

/**
 * Controller for a socket statistic.
 *
 */
public interface CalledSocketStatisticController extends TableResourceController, CalledNetworkController<TypedTableModel, CalledSocketStatisticController> {

}
