/*
 * Builds an alerts controller and, while it is being built, loads its typed alerts model through
 * the resource manager. The last element of the controller's resource name decides where that
 * model is looked up. The snapshot flag and the loaded model are then exposed read-only.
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

public class AlertsControllerImpl extends AbstractResourceController implements AlertsController {
	
	private boolean isSnpAssociated;
	private TypedModel model;
	
	public AlertsControllerImpl(ResourceName resource, ProgressReporter reporter) {
		super(resource);
		ResourceManager mgr = resource.getResourceManager();
		try {
			// The cast needs the name's last element to be a CreateAlertsController; any other
			// element throws ClassCastException, which the IOException handler below does not
			// catch.
			this.isSnpAssociated = ((CreateAlertsController) resource.getLastElement()).isSnapshotAssociated();
			ResourceName modelName;
			// A snapshot-bound controller finds the model as a sibling, which is its own name with
			// the last element replaced by a CreateAlertsModel; otherwise the model name is built
			// from that element alone.
			if (isSnpAssociated) {
				modelName = this.getResourceName().stripLastElement().addElement(new CreateAlertsModel());
			} else {
				modelName = resource.getResourceManager().createResourceName(new CreateAlertsModel());
			}
			this.model = (TypedModel) mgr.get(modelName, reporter);
		} catch (IOException e) {
			Trace.error(e.getMessage(), e);
		}
	}
	
	public boolean isSnapshotAssociated() {
		return this.isSnpAssociated;
	}

	public TypedModel getModel() {
		return this.model;
	}

}
