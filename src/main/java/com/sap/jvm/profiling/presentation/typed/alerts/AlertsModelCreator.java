/*
 * Handles resources whose name ends with a CreateAlertsModel element, all backed by
 * AlertsTypedModelImpl. create returns an empty model for the name. read builds a model and fills
 * it from the reader. write and calculateWriteWork cast the given resource back to the
 * implementation and delegate to it.
 */
package com.sap.jvm.profiling.presentation.typed.alerts;

import com.sap.jvm.profiling.presentation.impl.typed.alerts.AlertsTypedModelImpl;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.Resource;
import com.sap.jvm.profiling.resource.ResourceHandler;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class AlertsModelCreator implements ResourceHandler{

	public boolean canHandle(final ResourceName resourceName) {
		// CreateAlertsModel holds no state, so a fresh instance is enough to probe the name's last
		// element.
		return resourceName.endsWithType((new CreateAlertsModel()));
	}

	public Resource create(final ResourceName resourceName, final ProgressReporter progressReporter)
	throws IOException {
		// Only checked when assertions are enabled; with them off, any name yields a model.
		assert this.canHandle(resourceName);
		return new AlertsTypedModelImpl(resourceName);		
	}

	public Resource read(final ResourceName result, final ResourceReader resourceReader, final ProgressReporter progressReporter) throws IOException {
		// The model exists before reading, so a failed read throws IOException and nothing is
		// returned.
		AlertsTypedModelImpl model = new AlertsTypedModelImpl(result);
		model.read(resourceReader, progressReporter);
		return model;
		
	}
	
	public void write(final ResourceName resourceName, final Resource resource, final ResourceWriter resourceWriter,
		final ProgressReporter progressReporter) throws IOException {
		// Throws ClassCastException for any other Resource type, so only models made by create or
		// read may be passed; calculateWriteWork below casts the same way.
		AlertsTypedModelImpl model = (AlertsTypedModelImpl)resource;
		model.write(resourceWriter, progressReporter);
	}
	
	public long calculateWriteWork(final ResourceName resourceName, final Resource resource){
		AlertsTypedModelImpl model = (AlertsTypedModelImpl)resource;
		return model.calculateWriteWork();
	}
}
