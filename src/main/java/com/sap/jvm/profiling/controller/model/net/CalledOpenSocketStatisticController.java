package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

/**
 * Controller for a open socket statistic.
 * 
 */
public interface CalledOpenSocketStatisticController extends TableResourceController, CalledNetworkController<TypedTableModel, CalledOpenSocketStatisticController> {

}
