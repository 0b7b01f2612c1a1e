package com.sap.jvm.profiling.controller.impl.model.gc;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractSnapshotController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.gc.GcSnapshotController;
import com.sap.jvm.profiling.controller.model.gc.GcTimeSeriesController;
import com.sap.jvm.profiling.controller.model.gc.GcValueStatisticController;
import com.sap.jvm.profiling.presentation.typed.gc.GcTimeSeriesSelection;
import com.sap.jvm.profiling.presentation.typed.gc.elements.SelectTimeSeriesElement;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshot;

import java.io.IOException;

/**
 * Implementation for {@link GcSnapshotController}.
 */
public final class GcSnapshotControllerImpl extends AbstractSnapshotController<GcSnapshot>
    implements GcSnapshotController {

  private final GcSnapshot snapshot;

  /**
   * Instantiates a controller for the given snapshot.
   * 
   * @param snapshot
   *          the snapshot.
   */
  GcSnapshotControllerImpl(GcSnapshot snapshot) {
    // The name is the snapshot name plus CreateGcSnapshotController, matching the name
    // GcModelImpl.getSnapshotController resolves.
    super(snapshot.asResourceName().addElement(
        new Elements.CreateGcSnapshotController()));
    this.snapshot = snapshot;
  }

  /**
   * To close this controller.
   */
  @Override
  public void close() {
    // there are no resources to close
  }

  /**
   * Gets the snapshot of this controller.
   * 
   * @return the snapshot
   */
  public GcSnapshot getSnapshot() {
    return this.snapshot;
  }

  /**
   * @see com.sap.jvm.profiling.controller.model.gc.GcSnapshotController#getGcValueStatisticController()
   */
  public GcValueStatisticController getGcValueStatisticController() throws IOException {
    return (GcValueStatisticControllerImpl) getResourceControllerImpl(new Elements.CreateGcValueStatisticController());
  }

  /**
   * {@link GcSnapshotController#getTimeSeriesController()}
   */
  public GcTimeSeriesController getTimeSeriesController() throws IOException {
    return (GcTimeSeriesControllerImpl) getResourceControllerImpl(new Elements.CreateTimeSeriesController());
  }

  /**
   * {@link GcSnapshotController#getTimeSeriesController(GcTimeSeriesSelection)}
   */
  public GcTimeSeriesController getTimeSeriesController(GcTimeSeriesSelection slection) throws IOException {
    // Child controllers are addressed by replacing this controller's trailing create element. The
    // selection element comes before the create element, so the time series is built for that
    // selection.
    ResourceName parent = getResourceName();
    ResourceName tmpName = parent.stripLastElement();
    tmpName = tmpName.addElement(new SelectTimeSeriesElement(slection));
    tmpName = tmpName.addElement(new Elements.CreateTimeSeriesController());
    return (GcTimeSeriesControllerImpl) ResourceControllerUtils.getResourceController(
        parent, tmpName);
  }

  /**
   * Returns the requested resource controller.
   * 
   * @param toAdd
   *          the {@link ResourceNameElement} to add to this controllers resource
   *          name
   * @return the sought resource controller
   */
  private ResourceController<?> getResourceControllerImpl(ResourceNameElement toAdd) throws IOException {
    // The sibling name strips this controller's create element and appends the requested one. This
    // controller's own name is passed as the parent.
    ResourceName parent = getResourceName();
    ResourceName tmpName = parent.stripLastElement();
    tmpName = tmpName.addElement(toAdd);
    return ResourceControllerUtils.getResourceController(
        parent, tmpName);
  }
}
