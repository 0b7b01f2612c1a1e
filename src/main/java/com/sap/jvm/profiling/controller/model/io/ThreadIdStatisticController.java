/*
 * Memberless called-IO table controller over TypedTableModel that passes itself as the controller
 * type argument.
 */
package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface ThreadIdStatisticController
	extends
		TableResourceController,
		CalledIOController<TypedTableModel, ThreadIdStatisticController> {

}
