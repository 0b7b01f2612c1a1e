package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

/**
 * Calling thread name statistic interface.
 *
 */
public interface CallingThreadNameStatisticController extends TableResourceController, CallingNetworkController<TypedTableModel, CallingThreadNameStatisticController> {
  
}
