/*
 * A table controller with the calling-side I/O contract over TypedTableModel. Filter and inlining
 * calls return this same type.
 */
package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface CallingFileStatisticController
	extends TableResourceController, CallingIOController<TypedTableModel, CallingFileStatisticController>
{
}
