package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

/**
 * Controller for a method statistic.
 *
 */
public interface CalledMethodStatisticController extends TableResourceController, CalledNetworkController<TypedTableModel, CalledMethodStatisticController> {

}
