/*
 * Declares a root-sensitive table controller for blocking called data keyed by thread name, which
 * can move to other called-side synchronization views.
 */
package com.sap.jvm.profiling.controller.model.sync;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface BlockingCalledThreadNameStatisticController
        extends
            TableResourceController,
            RootSensitiveController,
            CalledSynchronizationController<TypedTableModel, BlockingCalledThreadNameStatisticController> {

}
