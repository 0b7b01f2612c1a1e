/*
 * Supplies the socket latency table from a socket latency statistic provider wrapped in a typed
 * table model.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.model.net.SocketLatencyStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;

import java.io.IOException;

/**
 * Overrides only the model name; the selected called and calling names come unchanged from
 * AbstractCalledController.
 */
public final class SocketLatencyStatisticControllerImpl extends AbstractCalledController<SocketLatencyStatisticController, TypedTableModel> implements SocketLatencyStatisticController {

	public SocketLatencyStatisticControllerImpl(final ResourceName name, final ProgressReporter reporter) throws IOException {

		super(name, reporter, false);

	}

	@Override
	protected ResourceName getModelName() {

		return this.getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.net.Elements.CreateSocketLatencyStatisticProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
		
	}
	
}
