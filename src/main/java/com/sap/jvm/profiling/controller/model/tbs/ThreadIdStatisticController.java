package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

/**
 * Core interface for thread id-based statistic controllers.
 * 
 */
public interface ThreadIdStatisticController extends TableResourceController,
    CalledPerformanceController<TypedTableModel, ThreadIdStatisticController> {
}
