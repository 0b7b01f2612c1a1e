/*
 * Declares a calling-side table controller that groups blocking data by one thread annotation and,
 * unlike the method views, is not root-sensitive.
 */
package com.sap.jvm.profiling.controller.model.sync;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface BlockingCallingThreadAnnotationStatisticController
        extends
            TableResourceController,
            CallingSynchronizationController<TypedTableModel, BlockingCallingThreadAnnotationStatisticController> {

    /**
     * The int slot that identifies the annotation, read together with its key and description.
     */
    public int getSlot();

    public String getKey();

    public String getDescription();

}
