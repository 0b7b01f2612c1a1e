/*
 * Controller over a table of per-GC value statistics. Its model name chains a statistic provider
 * and a typed table model onto the base name. The GC ids selected in that model become a
 * FilterByGcId element, and from that filtered name it derives child names for a value-statistic
 * controller or a time-series controller. Both are resolved with this controller's own resource
 * name as parent.
 */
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

public final class GcEventValueStatisticControllerImpl
extends AbstractGcController<GcEventValueStatisticController, TypedTableModel>
implements GcEventValueStatisticController {
  
  public GcEventValueStatisticControllerImpl(final ResourceName name, final ProgressReporter reporter) throws IOException {
    super(name, reporter);
    }

  @Override
  protected ResourceName getModelName() {
    return getBaseName()
      .addElement(new com.sap.jvm.profiling.presentation.typed.gc.Elements.CreateGcEventValueStatisticProvider())
      .addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
    }

  /**
   * Casts the model to TypedSelectableModel, so a model of another type built from getModelName
   * would throw ClassCastException.
   */
  public long[] getSelectedGcIds() {
    return ((TypedSelectableModel)getModel()).getSelectedGcIds();
  }

  /**
   * Both selection accessors follow the same path: take the filtered name from getSelectedGcsName,
   * append the creation element, resolve it with this controller's name as parent, then cast to
   * the expected interface.
   */
  public GcValueStatisticController getSelectedGcStatistic() throws IOException {
    ResourceName selectedName = getSelectedGcsName();
    
    ResourceName parent = getResourceName();
    ResourceName name = selectedName.addElement(new Elements.CreateGcValueStatisticController());
    return (GcValueStatisticController)ResourceControllerUtils.getResourceController(parent, name);
  }

  public GcTimeSeriesController getSelectedTimeSeriesController() throws IOException {
    ResourceName selectedName = getSelectedGcsName();
    
    ResourceName parent = getResourceName();
    ResourceName name = selectedName.addElement(new Elements.CreateTimeSeriesController());
    return (GcTimeSeriesController)ResourceControllerUtils.getResourceController(parent, name);
  }

  /**
   * The filter is built from the ids selected at call time, so each call reflects the current
   * selection in the model.
   */
  protected ResourceName getSelectedGcsName() {
    final FilterByGcId filterElement = new FilterByGcId(getModel().getSelectedGcIds());
    
    return getBaseName().addElement(filterElement);
  }

  // we don't make a snapshot of this statistics
  @Override
  public void createSnapshot(final ProgressReporter reporter) throws java.io.IOException {
    // Always throws, so callers must not ask this controller for a snapshot.
    throw new UnsupportedOperationException("createSnapshot is not implemented for GC value statistics");
  }

}
