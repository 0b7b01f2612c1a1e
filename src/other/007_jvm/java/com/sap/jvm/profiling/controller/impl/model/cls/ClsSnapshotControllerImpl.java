/*
 * Gives access, for one class statistic snapshot, to the controllers of its views: the whole dump
 * and each of the perm, old and young generations. This controller's name is the snapshot's
 * resource name plus the snapshot-controller element, the same name
 * ClsModelImpl.getSnapshotController requests from the resource manager. Each getter replaces that
 * last element with the view's element and resolves the sibling name with this name as parent. It
 * then casts the result to the implementation the factory registers for that element.
 */
package com.sap.jvm.profiling.controller.impl.model.cls;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractSnapshotController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.impl.model.cls.Elements.CreateClassStatisticDumpByOldGenerationController;
import com.sap.jvm.profiling.controller.impl.model.cls.Elements.CreateClassStatisticDumpByPermGenerationController;
import com.sap.jvm.profiling.controller.impl.model.cls.Elements.CreateClassStatisticDumpByYoungGenerationController;
import com.sap.jvm.profiling.controller.impl.model.cls.Elements.CreateClassStatisticDumpSnapshotController;
import com.sap.jvm.profiling.controller.impl.model.cls.Elements.CreateClassStatisticDumpValueStatisticController;
import com.sap.jvm.profiling.controller.model.cls.ClsByOldGenerationController;
import com.sap.jvm.profiling.controller.model.cls.ClsByPermGenerationController;
import com.sap.jvm.profiling.controller.model.cls.ClsByYoungGenerationController;
import com.sap.jvm.profiling.controller.model.cls.ClsSnapshotController;
import com.sap.jvm.profiling.controller.model.cls.ClsValueStatisticController;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.cls.ClsSnapshot;

import java.io.IOException;

public class ClsSnapshotControllerImpl extends
    AbstractSnapshotController<ClsSnapshot> implements
    ClsSnapshotController {

  /**
   * The snapshot is returned by getSnapshot and also supplies the prefix of this controller's
   * name.
   */
  private final ClsSnapshot snapshot;

  /**
   * @param snapshot
   */
  ClsSnapshotControllerImpl(final ClsSnapshot snapshot) {
    // The snapshot-controller element must stay last, because getResourceControllerImpl strips
    // exactly one element before appending a view's element.
    super(snapshot.asResourceName().
        addElement(new CreateClassStatisticDumpSnapshotController()));
    this.snapshot = snapshot;
  }

  /*
   * @see com.sap.jvm.profiling.controller.model.cls.ClsSnapshotController#getSnapshot()
   */
  public ClsSnapshot getSnapshot() {
    return this.snapshot;
  }

  /*
   * @see com.sap.jvm.profiling.controller.model.cls
   * .ClsSnapshotController#getClassStatisticValueStatisticController()
   */
  public ClsValueStatisticController<?> getClassStatisticValueStatisticController() throws IOException {
    // The cast matches the factory pairing of the value-statistic element with
    // ClsValueStatisticControllerImpl.
    return (ClsValueStatisticControllerImpl) getResourceControllerImpl(new CreateClassStatisticDumpValueStatisticController());
  }

  /**
   * Example: for a snapshot name S, this controller's name is S plus the snapshot-controller
   * element. A view's name is S plus the view element, resolved with the first name as parent.
   */
  private ResourceController<?> getResourceControllerImpl(final ResourceNameElement toAdd)
      throws IOException {
    final ResourceName parent = getResourceName();
    ResourceName tmpName = parent.stripLastElement();
    tmpName = tmpName.addElement(toAdd);
    return ResourceControllerUtils.getResourceController(parent, tmpName);
  }

  /*
   * @see com.sap.jvm.profiling.controller.model.cls
   * .ClsSnapshotController#getClassStatisticValue4PermGenController()
   */
  public ClsByPermGenerationController getClassStatisticValue4PermGenController() throws IOException {
    // The factory registers the perm-generation element with ClsByPermGenerationControllerImpl, so
    // this cast holds only while that pairing stands.
    return (ClsByPermGenerationControllerImpl) getResourceControllerImpl(new CreateClassStatisticDumpByPermGenerationController());
  }

  /*
   * @see com.sap.jvm.profiling.controller.model.cls
   * .ClsSnapshotController#getClassStatisticValue4OldGenController()
   */
  public ClsByOldGenerationController getClassStatisticValue4OldGenController() throws IOException {
    // Relies on the factory pairing of the old-generation element with
    // ClsByOldGenerationControllerImpl.
    return (ClsByOldGenerationControllerImpl)  getResourceControllerImpl(new CreateClassStatisticDumpByOldGenerationController());
  }

  /*
   * @see com.sap.jvm.profiling.controller.model.cls
   * .ClsSnapshotController#getClassStatisticValue4YoungGenController()
   */
  public ClsByYoungGenerationController getClassStatisticValue4YoungGenController() throws IOException {
    // Relies on the factory pairing of the young-generation element with
    // ClsByYoungGenerationControllerImpl.
    return  (ClsByYoungGenerationControllerImpl) getResourceControllerImpl(new CreateClassStatisticDumpByYoungGenerationController());
  }

}
