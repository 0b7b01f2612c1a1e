package com.sap.jvm.profiling.controller.model.cls;

import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.snapshot.cls.ClsSnapshot;

import java.io.IOException;

/**
 * Entry point for one class snapshot: one controller for all classes, plus one each for the perm,
 * old and young generations. Each getter may throw IOException.
 */
public interface ClsSnapshotController extends SnapshotController<ClsSnapshot, TypedModel> {

	/**
	 * @return Class statistic snapshot controller
	 */
	ClsValueStatisticController getClassStatisticController()
			throws IOException;

	/**
	 * @return Perm gen class statistic snapshot controller
	 */
	ClsByPermGenerationController getPermGenClassStatisticController()
			throws IOException;

	/**
	 * @return Old gen class statistic snapshot controller
	 */
	ClsByOldGenerationController getOldGenClassStatisticController()
			throws IOException;

	/**
	 * @return Young gen class statistic snapshot controller
	 */
	ClsByYoungGenerationController getYoungGenClassStatisticController()
			throws IOException;
}
