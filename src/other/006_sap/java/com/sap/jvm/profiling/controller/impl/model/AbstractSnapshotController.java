/*
 * Base for controllers bound to one snapshot resource. It builds an alerts controller named
 * alongside this controller's resource, and exposes a small typed model whose title reads the
 * snapshot's name and whose title setter renames the snapshot. Renaming goes through the snapshot
 * store of the model registered for the snapshot's trace type.
 */
package com.sap.jvm.profiling.controller.impl.model;

import com.sap.jvm.profiling.controller.AlertsController;
import com.sap.jvm.profiling.controller.impl.AbstractResourceController;
import com.sap.jvm.profiling.controller.impl.model.alerts.AlertsControllerImpl;
import com.sap.jvm.profiling.controller.impl.model.alerts.CreateAlertsController;
import com.sap.jvm.profiling.controller.model.Model;
import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotStore;

import java.io.IOException;

/**
 * Abstract base class for snapshot controllers. 
 */
public abstract class AbstractSnapshotController<T extends Snapshot> extends AbstractResourceController implements SnapshotController<T> {

    protected AbstractSnapshotController(ResourceName resourceName) {
        super(resourceName);
    }
    
    /**
     * Get alerts controller for snapshot.
     * @return alerts controller for snapshot.
     * @throws IOException
     */
    public AlertsController getAlertsController() throws IOException {
        final ResourceName parentName = getResourceName();
        // The last element of this controller's name is replaced by an element carrying the
        // snapshot, so the alerts resource is named as a sibling of this one under the same
        // parent.
        final ResourceName resourceName = parentName.stripLastElement()
                                                    .addElement(new CreateAlertsController(
                                                    									   getSnapshot()));
        // The looked-up controller is cast to AlertsControllerImpl, so a lookup yielding any other
        // type throws ClassCastException.
        return (AlertsControllerImpl) ResourceControllerUtils.getResourceController(parentName, 
                                                  resourceName);
    }
    
    public com.sap.jvm.profiling.presentation.typed.TypedModel getModel() {
        // A new anonymous model is created on each call; it keeps no state of its own and reads
        // the snapshot again on every access.
        return new TypedModel() {

			public void setTitle(String title) {
				// A null title is ignored, leaving the snapshot's current name unchanged.
				if(title == null) {
					return;
				}
				// The owning model is found through the snapshot's trace type, and the rename is
				// done by that model's store rather than on the snapshot directly.
				Model<?> model = getController().getModelController().getModel(getSnapshot().getType().getTraceType());
				SnapshotStore<Snapshot> snapshotStore = (SnapshotStore<Snapshot>) model.getSnapshotStore();
				snapshotStore.rename(getSnapshot(), title);
			}

			public String getTitle() {
				return getSnapshot().getName();
			}

			public String getIconKey() {
				return "";
			}
        };
    }
}
