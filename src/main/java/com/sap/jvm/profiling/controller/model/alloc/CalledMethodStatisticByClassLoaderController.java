/*
 * Table of called method statistics by class loader. It is marked RootSensitiveController, and its
 * chained filter and selection calls return this same type.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface CalledMethodStatisticByClassLoaderController extends TableResourceController, RootSensitiveController,
					CalledAllocationController<TypedTableModel, CalledMethodStatisticByClassLoaderController> {
}
