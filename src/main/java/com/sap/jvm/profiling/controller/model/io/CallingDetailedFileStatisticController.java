/*
 * A table controller with the calling-side I/O contract over TypedTableModel. It passes itself as
 * R, so filter and inlining calls return this type.
 */
package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface CallingDetailedFileStatisticController
    extends TableResourceController, CallingIOController<TypedTableModel, CallingDetailedFileStatisticController>
{
}
