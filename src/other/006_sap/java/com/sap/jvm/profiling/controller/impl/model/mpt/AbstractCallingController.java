/*
 * Base for controllers over a calling-method view whose only shared action creates a snapshot. The
 * snapshot is cut from the selected calling name with TOTAL include type, and this controller's
 * own name is passed along to CallingUtils.
 */
package com.sap.jvm.profiling.controller.impl.model.mpt;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.model.IncludeType;
import com.sap.jvm.profiling.controller.model.mpt.CallingMethodParameterController;
import com.sap.jvm.profiling.presentation.typed.TypedColumnBasedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;

import java.io.IOException;

public abstract class AbstractCallingController<T extends ResourceController, M extends TypedColumnBasedModel> extends AbstractTypedController<M> implements CallingMethodParameterController<T> {

	protected AbstractCallingController(ResourceName resourceName, ProgressReporter pr) throws IOException {
		super(resourceName, pr);
	}
	
	@Override
	public void createSnapshot(ProgressReporter pr) throws IOException {
		// Include type is fixed to TOTAL here, and null is passed for the third CallingUtils
		// argument.
		CallingUtils.createSnapshot(getResourceName(), getSelectedCallingName(IncludeType.TOTAL), null, pr);
	}
}
