/*
 * Shared base for the per-dump and per-thread-run tree controllers in this package; it adds no
 * behaviour of its own and only passes the resource name and progress reporter to the
 * typed-controller constructor, which may fail with IOException.
 */
package com.sap.jvm.profiling.controller.impl.model.thread;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractTypedController;
import com.sap.jvm.profiling.controller.model.thread.ThreadDumpController;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;

import java.io.IOException;

public abstract class AbstractThreadDumpTreeController <T extends ResourceController, M extends TypedModel> extends AbstractTypedController<M> implements ThreadDumpController {
	/**
	 * Subclasses derive their model name from the last element of this resource name, so the name
	 * must already end with their creation element.
	 */
	protected AbstractThreadDumpTreeController(ResourceName name, ProgressReporter reporter) throws IOException {
		super(name, reporter);
	}
}
