/*
 * Controller for an alerts view that fetches its TypedModel, a CreateAlertsModel resource, once in
 * the constructor. The last element of its resource name must be a CreateAlertsController. That
 * element's snapshot flag decides where the model name is rooted, and the constructor stores the
 * flag so isSnapshotAssociated can return it.
 */
package com.sap.jvm.profiling.controller.impl.model.alerts;

import com.sap.jvm.profiling.controller.AlertsController;
import com.sap.jvm.profiling.controller.impl.AbstractResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.presentation.typed.alerts.CreateAlertsModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;

public class AlertsControllerImpl extends AbstractResourceController<TypedModel> implements AlertsController<TypedModel> {

	private boolean isSnpAssociated;
	private TypedModel model;
	
	public AlertsControllerImpl(ResourceName name,  ProgressReporter reporter) {
		super(name);
		ResourceManager mgr = name.getResourceManager();
		try {
			// A last element of any other type throws ClassCastException here. When the element is
			// tied to a snapshot, the model name keeps this controller's path minus its last
			// element. Otherwise the manager creates a name from the model element alone.
			isSnpAssociated = ((CreateAlertsController) name.getLastElement()).isSnapshotAssociated();
			ResourceName modelName;
			if (isSnpAssociated)
				modelName = getResourceName().stripLastElement().addElement(new CreateAlertsModel());
			else
				modelName = name.getResourceManager().createResourceName(new CreateAlertsModel());
			model = (TypedModel) mgr.get(modelName, reporter);
		} catch (IOException e) {
			// On IOException the error is only traced. The flag may already be set, but model
			// stays null, so getModel returns null.
			Trace.error(e);
		}
	}

	@Override
	public boolean isSnapshotAssociated() {
		return isSnpAssociated;
	}

	@Override
	public TypedModel getModel() {
		return model;
	}
	
	
	
	
}
