/*
 * Declares the calling-side method parameter contract. It has a selection check and a snapshot
 * creation that takes only a progress reporter and may throw IOException.
 */
package com.sap.jvm.profiling.controller.model.mpt;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.resource.ProgressReporter;

import java.io.IOException;

public interface CallingMethodParameterController<T extends ResourceController> extends MethodParameterController<T> {

	public boolean isAnySelected();

	public void createSnapshot(ProgressReporter progressReporter) throws IOException;
}
