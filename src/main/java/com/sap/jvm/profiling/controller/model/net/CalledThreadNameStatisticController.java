package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

/**
 * Called thread name statistic controller.
 * 
 */
public interface CalledThreadNameStatisticController extends TableResourceController, CalledNetworkController<TypedTableModel, CalledThreadNameStatisticController> {
  
}
