/*
 * Base for method-parameter trace controllers whose view is on the calling side. On top of the
 * typed controller it adds only snapshot creation.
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

public abstract class AbstractCallingController<R extends ResourceController<T>, T extends TypedColumnBasedModel> extends AbstractTypedController<T>
	implements CallingMethodParameterController<T, R>
{
	protected AbstractCallingController(ResourceName name, ProgressReporter reporter) throws IOException
	{
		super(name, reporter);
	}

	@Override
	public void createSnapshot(ProgressReporter reporter) throws IOException
	{
		// Always uses the TOTAL calling selection and no snapshot name, and leaves the work to
		// CallingUtils. Subclasses can override this, as the calling tree controller does.
		CallingUtils.createSnapshot(getResourceName(), getSelectedCallingName(IncludeType.TOTAL), null, reporter);
	}
}
