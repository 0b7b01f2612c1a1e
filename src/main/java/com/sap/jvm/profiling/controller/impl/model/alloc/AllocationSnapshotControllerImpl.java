/*
 * Opens the views of one allocation snapshot: call trees, statistics by class, method, filter,
 * thread or method parameter, and a time series. Its own resource name is the snapshot's name plus
 * a CreateAllocationSnapshotController element. Each getter strips that element, appends the
 * element or elements for the requested view, and lets ResourceControllerUtils resolve the
 * controller, which is then cast to the expected type.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractSnapshotController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.alloc.AllocationSnapshotController;
import com.sap.jvm.profiling.controller.model.alloc.CalledFilterStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.CalledFilterTreeController;
import com.sap.jvm.profiling.controller.model.alloc.CalledMethodTreeController;
import com.sap.jvm.profiling.controller.model.alloc.CallingMethodTreeController;
import com.sap.jvm.profiling.controller.model.alloc.ClassStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.MethodParameterStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.ThreadAnnotationStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.ThreadIdStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.ThreadNameStatisticController;
import com.sap.jvm.profiling.controller.model.alloc.TimeSeriesController;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.alloc.AllocationSnapshot;
import com.sap.jvm.profiling.snapshot.elements.SwitchToCalling;
import com.sap.jvm.profiling.snapshot.elements.UseTopOfStackAsCalledRoots;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class AllocationSnapshotControllerImpl extends AbstractSnapshotController<AllocationSnapshot> implements AllocationSnapshotController {
  
  private final AllocationSnapshot snapshot;
  
  /**
   * Package-private; AllocationSnapshotControllerResourceHandler creates it once it has found the
   * matching snapshot in the store.
   */
  AllocationSnapshotControllerImpl(AllocationSnapshot snapshot) {
    super(snapshot.asResourceName().addElement(new Elements.CreateAllocationSnapshotController()));
    this.snapshot = snapshot;
  }
  
  public CalledMethodTreeController getCalledMethodTreeController() throws IOException {
    return (CalledMethodTreeControllerImpl) getResourceControllerImpl(new Elements.CreateCalledMethodTreeController());
  }

  public CallingMethodTreeController getCallingMethodTreeController() throws IOException {
    // The calling tree appends UseTopOfStackAsCalledRoots and SwitchToCalling before its create
    // element, in that order, so the calling view is built on a name already rooted at the top of
    // the stack and switched to calling.
    return (CallingMethodTreeControllerImpl) getResourceControllerImpl(new UseTopOfStackAsCalledRoots(), new SwitchToCalling(), new Elements.CreateCallingMethodTreeController());
  }

  public ClassStatisticController getClassStatisticController() throws IOException {
    return (ClassStatisticControllerImpl) getResourceControllerImpl(new Elements.CreateClassStatisticController());
  }
  
  public CalledMethodStatisticControllerImpl getCalledMethodStatisticController() throws IOException {
    return (CalledMethodStatisticControllerImpl) getResourceControllerImpl(new Elements.CreateCalledMethodStatisticController());
  }

  /**
   * The filter array goes into the name element, so the result depends on which filters are
   * passed.
   */
  public CalledFilterStatisticController getCalledFilterStatisticController(MethodFilter[] filters) throws IOException {
    return (CalledFilterStatisticControllerImpl) getResourceControllerImpl(new Elements.CreateCalledFilterStatisticController(filters));
  }

  public CalledFilterTreeController getCalledFilterTreeController(MethodFilter[] filters) throws IOException {
    return (CalledFilterTreeControllerImpl) getResourceControllerImpl(new Elements.CreateCalledFilterTreeController(filters));
  }

  public ThreadIdStatisticController getThreadIdStatisticController() throws IOException {
    return (ThreadIdStatisticControllerImpl) getResourceControllerImpl(new Elements.CreateThreadIdStatisticController());
  }

  public ThreadNameStatisticController getThreadNameStatisticController() throws IOException {
    return (ThreadNameStatisticControllerImpl) getResourceControllerImpl(new Elements.CreateThreadNameStatisticController());
  }

  /**
   * The annotation slot goes into the name element, so each slot is requested under its own
   * resource name.
   */
  public ThreadAnnotationStatisticController getThreadAnnotationStatisticController(int annotationSlot) throws IOException {
    return (ThreadAnnotationStatisticController) getResourceControllerImpl(new Elements.CreateThreadAnnotationStatisticController(annotationSlot));
  }

  public MethodParameterStatisticController getMethodParameterStatisticController() throws IOException {
    return (MethodParameterStatisticController) getResourceControllerImpl(new Elements.CreateMethodParameterStatisticController());
  }

  public TimeSeriesController getTimeSeriesController() throws IOException {
    return (TimeSeriesController) getResourceControllerImpl(new Elements.CreateTimeSeriesController());
  }

  /**
   * Holds nothing of its own to release.
   */
  public void close() {}
  
  public AllocationSnapshot getSnapshot() {
    return snapshot;
  }
  
  /**
   * The new name replaces this controller's last element with the given elements in order; the
   * unchanged own name is passed along as the parent.
   */
  private ResourceController<?> getResourceControllerImpl(ResourceNameElement... toAdd) throws IOException {
    ResourceName parent = getResourceName();
    ResourceName resourceName = parent.stripLastElement();
    for (ResourceNameElement elem : toAdd) {
      resourceName = resourceName.addElement(elem);
    }
    return ResourceControllerUtils.getResourceController(parent, resourceName);
  }
}
