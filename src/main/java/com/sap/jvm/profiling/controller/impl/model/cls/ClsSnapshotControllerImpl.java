/*
 * Acts as the resource controller of one class-statistic snapshot and hands out its per-view
 * controllers. Its own name is the snapshot's resource name plus the snapshot-controller element.
 * Each view is reached by replacing that last element with the view's element and resolving the
 * result through ResourceControllerUtils. The answer is cast to the implementation class
 * registered for that element in ClsControllerResourceHandlerFactory.
 */
package com.sap.jvm.profiling.controller.impl.model.cls;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractSnapshotController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.cls.ClsByOldGenerationController;
import com.sap.jvm.profiling.controller.model.cls.ClsByPermGenerationController;
import com.sap.jvm.profiling.controller.model.cls.ClsByYoungGenerationController;
import com.sap.jvm.profiling.controller.model.cls.ClsSnapshotController;
import com.sap.jvm.profiling.controller.model.cls.ClsValueStatisticController;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.cls.ClsSnapshot;

import java.io.IOException;

public class ClsSnapshotControllerImpl 
       extends AbstractSnapshotController<ClsSnapshot> implements ClsSnapshotController {

  private final ClsSnapshot snapshot;
  
  /**
   * Package-private; instances are created by ClsSnapshotControllerResourceHandler.
   */
  ClsSnapshotControllerImpl(ClsSnapshot snapshot) {
    super(snapshot.asResourceName().addElement(new Elements.CreateClassStatisticDumpSnapshotController()));
    this.snapshot = snapshot;
  }
  
  @Override
  public ClsSnapshot getSnapshot() {
    return this.snapshot;
  }

  @Override
  public ClsValueStatisticController<?> getClassStatisticController() throws IOException {
    // The value-statistic view resolves to the by-generation implementation, matching its
    // registration in the factory; any other registered class would make this cast fail.
    return (ClsByGenerationControllerImpl)getResourceControllerImpl(new Elements.CreateClassStatisticDumpValueStatisticController());
    
  }

  // Replaces the last element of this controller's name with the given one.
  private ResourceController<?> getResourceControllerImpl(ResourceNameElement toAdd) throws IOException {
    ResourceName parent = getResourceName();
    // For a name S plus the controller element this yields S plus toAdd, so each view sits beside
    // the snapshot controller rather than below it.
    ResourceName tmpName =  parent.stripLastElement();  
    tmpName = tmpName.addElement(toAdd);
    // The controller's own name is passed along as the parent of the new name.
    return ResourceControllerUtils.getResourceController(parent, tmpName);
  }
  
  @Override
  public ClsByPermGenerationController getPermGenClassStatisticController() throws IOException {
    return (ClsByPermGenerationControllerImpl)getResourceControllerImpl(new Elements.CreateClassStatisticDumpByPermGenerationController());
  }

  @Override
  public ClsByOldGenerationController getOldGenClassStatisticController() throws IOException {
    return (ClsByOldGenerationControllerImpl)getResourceControllerImpl(new Elements.CreateClassStatisticDumpByOldGenerationController());
  }

  @Override
  public ClsByYoungGenerationController getYoungGenClassStatisticController() throws IOException {
    return (ClsByYoungGenerationControllerImpl)getResourceControllerImpl(new Elements.CreateClassStatisticDumpByYoungGenerationController());
  }

}
