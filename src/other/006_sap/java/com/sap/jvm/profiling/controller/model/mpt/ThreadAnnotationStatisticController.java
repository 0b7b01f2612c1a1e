/*
 * Declares a called-side method parameter table controller that exposes an int slot, plus a key
 * string and a description string.
 */
package com.sap.jvm.profiling.controller.model.mpt;

import com.sap.jvm.profiling.controller.TableResourceController;

public interface ThreadAnnotationStatisticController extends TableResourceController, CalledMethodParameterController<ThreadAnnotationStatisticController> {

	public int getSlot();

	public String getKey();

	public String getDescription();
}
