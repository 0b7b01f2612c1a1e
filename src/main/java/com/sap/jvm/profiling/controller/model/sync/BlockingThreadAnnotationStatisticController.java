/*
 * Declares a called-side table controller that groups blocking data by one thread annotation,
 * identified by its slot, key and description.
 */
package com.sap.jvm.profiling.controller.model.sync;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface BlockingThreadAnnotationStatisticController
        extends
            TableResourceController,
            CalledSynchronizationController<TypedTableModel, BlockingThreadAnnotationStatisticController> {

    /**
     * The int slot given to getSelectedBlockingThreadAnnotationStatistic selects this kind of
     * table.
     */
    public int getSlot();

    public String getKey();

    public String getDescription();

}
