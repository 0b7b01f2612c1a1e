package com.sap.jvm.profiling.controller.impl.model.gc;

import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.gc.GcEventValueStatisticController;
import com.sap.jvm.profiling.controller.model.gc.GcTimeSeriesController;
import com.sap.jvm.profiling.controller.model.gc.GcValueStatisticController;
import com.sap.jvm.profiling.presentation.typed.TypedSelectableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.elements.FilterByGcId;

import java.io.IOException;

/**
 * Controller over the per-event GC value table. Its current selection drives the filtered
 * statistic and time-series controllers.
 */
public final class GcEventValueStatisticControllerImpl extends AbstractGcController<GcEventValueStatisticController, TypedTableModel> implements GcEventValueStatisticController {
  
  public GcEventValueStatisticControllerImpl(ResourceName resourceName, ProgressReporter progressReporter) throws IOException {
    super(resourceName, progressReporter);
  }

  /** Gets fully normalized ResourceName of the model this controller is based on */  
  @Override
  protected ResourceName getModelName() {
    // The model name is the base name, then the event value statistic provider, then the typed
    // table model, in that order.
    return getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.gc.Elements.CreateGcEventValueStatisticProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
  }

  /** This method returns the ids of the selected gc events */
  @Override
  public long[] getSelectedGcIds() {
    return ((TypedSelectableModel)getModel()).getSelectedGcIds();
  }
  
  /** This method creates a gc value statistic controller with applied event filter based on current selection */
  @Override
  public GcValueStatisticController getSelectedGcStatistic() throws IOException {
    // The new element is appended to the filtered name. The controller itself is requested for the
    // unfiltered resource name.
    ResourceName baseName = getSelectedGcsName();
    ResourceName nameOfResourceThoseControllerShouldBeProvided = getResourceName(); // e.g. trace
    ResourceName selectedName = baseName.addElement(new Elements.CreateGcValueStatisticController()); // add element of value statistic controller
    
    return (GcValueStatisticController)ResourceControllerUtils.getResourceController(nameOfResourceThoseControllerShouldBeProvided, selectedName);
  }
  
  /** This method creates a gc timeseries controller with applied event filter based on current selection  */
  @Override
  public GcTimeSeriesController getSelectedTimeSeriesController() throws IOException {
    ResourceName baseName = getSelectedGcsName();
    ResourceName nameOfResourceThoseControllerShouldBeProvided = getResourceName(); // e.g. trace
    // Placed after the gc id filter, so the time series covers only the selected events.
    ResourceName timeSeriesControllerName = baseName.addElement(new Elements.CreateTimeSeriesController()); // add element of timeseries controller construction
    
    return (GcTimeSeriesController)ResourceControllerUtils.getResourceController(nameOfResourceThoseControllerShouldBeProvided, timeSeriesControllerName);
  }
  
  /** Creates a base resource name presenting the trace name and optional gc filter resource name loosely coupled */
  protected ResourceName getSelectedGcsName() {
    // The filter copies the selection as it stands at call time. A later selection change needs a
    // new controller.
    FilterByGcId gcIdFilter = new FilterByGcId(getModel().getSelectedGcIds());
    return getBaseName().addElement(gcIdFilter);
  }

  @Override
  public void createSnapshot(ProgressReporter progressReporter) throws IOException {
    // Snapshots cannot be created from this controller, so callers get
    // UnsupportedOperationException.
    throw new UnsupportedOperationException("createSnapshot is not implemented for GC value statistics");
  }
}
