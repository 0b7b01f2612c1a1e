/*
 * A table resource controller with the selection-aware GC contract, which binds T to its own type.
 */
package com.sap.jvm.profiling.controller.model.gc;

import com.sap.jvm.profiling.controller.TableResourceController;

public interface GcValueStatisticController
    extends TableResourceController, GcControllerWithSelection<GcValueStatisticController>
{

}
