package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

/**
 * Called thread id statistic controller.
 * 
 */
public interface CalledThreadIdStatisticController extends TableResourceController, CalledNetworkController<TypedTableModel, CalledThreadIdStatisticController> {
  
}
