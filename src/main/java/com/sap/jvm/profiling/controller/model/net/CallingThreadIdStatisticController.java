package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

/**
 * Controller for a calling thread id statistic.
 *
 */
public interface CallingThreadIdStatisticController extends TableResourceController, CallingNetworkController<TypedTableModel, CallingThreadIdStatisticController> {
  
}
