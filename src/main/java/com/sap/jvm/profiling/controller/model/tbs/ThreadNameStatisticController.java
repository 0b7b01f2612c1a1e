package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

/**
 * Core interface for thread name-based statistic controllers.
 * 
 */
public interface ThreadNameStatisticController extends TableResourceController,
    CalledPerformanceController<TypedTableModel, ThreadNameStatisticController> {
}
