/*
 * Declares a table controller for blocking calling data keyed by thread name, calling-side, and
 * not root-sensitive.
 */
package com.sap.jvm.profiling.controller.model.sync;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface BlockingCallingThreadNameStatisticController
        extends
            TableResourceController,
            CallingSynchronizationController<TypedTableModel, BlockingCallingThreadNameStatisticController> {

}
