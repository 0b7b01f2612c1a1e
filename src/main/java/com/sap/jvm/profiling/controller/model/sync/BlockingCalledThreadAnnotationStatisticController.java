/*
 * Declares a called-side table controller that groups blocking data by one thread annotation and,
 * unlike the thread id and name variants, is not root-sensitive.
 */
package com.sap.jvm.profiling.controller.model.sync;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface BlockingCalledThreadAnnotationStatisticController
        extends
            TableResourceController,
            CalledSynchronizationController<TypedTableModel, BlockingCalledThreadAnnotationStatisticController> {

    /**
     * The int slot that identifies the annotation, read together with its key and description.
     */
    public int getSlot();

    public String getKey();

    public String getDescription();

}
