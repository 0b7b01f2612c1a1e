package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

/**
 * Controller for a host statistic.
 * 
 *
 */
public interface HostStatisticController extends TableResourceController, CalledNetworkController<TypedTableModel, HostStatisticController> {

}
