package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

/**
 * Controller for a calling socket statistic.
 *
 */
public interface CallingSocketStatisticController extends TableResourceController, CallingNetworkController<TypedTableModel, CallingSocketStatisticController>  {

}
