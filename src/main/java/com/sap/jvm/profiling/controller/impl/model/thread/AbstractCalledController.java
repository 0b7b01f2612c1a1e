/*
 * Abstract base for thread dump controllers that present a typed model of type M while also acting
 * as a CalledThreadDumpController for T. It adds no members of its own. Name and reporter go
 * straight to AbstractTypedController.
 */
package com.sap.jvm.profiling.controller.impl.model.thread;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.model.thread.CalledThreadDumpController;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;

import java.io.IOException;

public abstract class AbstractCalledController<T extends ResourceController, M extends TypedModel>
		extends
			AbstractTypedController<M>
		implements
			CalledThreadDumpController<T> {

	
	/**
	 * Any IOException raised by the superclass constructor propagates unchanged to whoever creates
	 * the controller.
	 */
	protected AbstractCalledController(final ResourceName name, final ProgressReporter reporter) throws IOException {
		super(name, reporter);
	}

}
