/*
 * Memberless table controller on the called side: a called-IO controller over TypedTableModel that
 * passes itself as the controller type argument.
 */
package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface DetailedFileStatisticController
	extends
		TableResourceController,
		CalledIOController<TypedTableModel, DetailedFileStatisticController> {

}
