/*
 * Memberless called-IO table controller over TypedTableModel; IOSnapshotController hands it out
 * without taking any argument.
 */
package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

public interface OpenFileStatisticController
	extends
		TableResourceController,
		CalledIOController<TypedTableModel, OpenFileStatisticController> {

}
