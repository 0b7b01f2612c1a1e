/*
 * A table controller with the called-side I/O contract over TypedTableModel, passing itself as R.
 */
package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface CalledThreadAnnotationStatisticController
    extends TableResourceController, CalledIOController<TypedTableModel, CalledThreadAnnotationStatisticController>
{
    /**
     * Beyond the inherited contract, it exposes an int slot, a key and a description.
     */
    public int getSlot();
    public String getKey();
    public String getDescription();
}
