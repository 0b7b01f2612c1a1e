/*
 * Base for resource controllers bound to one snapshot. getModel returns a new anonymous TypedModel
 * on each call. Its title is the snapshot's name, and setting the title renames the snapshot in
 * the store of the model for the snapshot's trace type. Listeners are not kept.
 * getAlertsController reaches the alerts controller by replacing the last element of this
 * controller's resource name with a creator element for the snapshot.
 */
package com.sap.jvm.profiling.controller.impl.model;

import com.sap.jvm.profiling.controller.AlertsController;
import com.sap.jvm.profiling.controller.impl.AbstractResourceController;
import com.sap.jvm.profiling.controller.impl.model.alerts.AlertsControllerImpl;
import com.sap.jvm.profiling.controller.impl.model.alerts.CreateAlertsController;
import com.sap.jvm.profiling.controller.model.Model;
import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.presentation.typed.TypedModelListener;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotStore;

import java.io.IOException;

public abstract class AbstractSnapshotController<S extends Snapshot>
	extends AbstractResourceController<TypedModel> implements SnapshotController<S, TypedModel> {

	protected AbstractSnapshotController(ResourceName resourceName) {
		super(resourceName);
	}

	@Override
	public TypedModel getModel() {
		return new TypedModel() {

			public void setTitle(String title) {
				// A null title is ignored, so the snapshot keeps its current name.
				if (title == null) return;
				// The model is looked up on every call by the trace type of the snapshot's type,
				// and the rename goes through that model's store.
				Model<?> model = getController().getModelController().getModel(getSnapshot().getType().getTraceType());
				SnapshotStore<Snapshot> snpStore = (SnapshotStore<Snapshot>) model.getSnapshotStore();
				snpStore.rename(getSnapshot(), title);
			}

			@Override
			public String getTitle() {
				return getSnapshot().getName();
			}

			@Override
			public String getIconKey() {
				return "";
			}

			// Listeners are neither stored nor notified, and removeListener always reports false.
			public void addListener(TypedModelListener listener) {
				// Not applicable: the model has no entries whose links could be followed
			}

			public boolean removeListener(TypedModelListener listener) {
				// Not applicable
				return false;
			}
		};
	}
	
	@Override
	public AlertsController<TypedModel> getAlertsController() throws IOException{
		// Append "creator" to the parent name
		ResourceName reportResName = getResourceName();
		// The name keeps all its elements but the last, gets a CreateAlertsController element for
		// this snapshot, and is then resolved relative to the unchanged original name.
		ResourceName reportCreatorResName = reportResName.
											stripLastElement().
											addElement(new CreateAlertsController(getSnapshot()));

		// Obtain the resource controller
		return (AlertsControllerImpl) ResourceControllerUtils.getResourceController(
				reportResName, reportCreatorResName);
	}
}
