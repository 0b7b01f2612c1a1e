/*
 * Controller over a typed table model built from a GC value-statistic provider on the base name.
 * The GC ids of rows selected in the model become a FilterByGcId element, and that narrowed name
 * yields further value-statistic or time-series controllers. Creating a snapshot from here is not
 * supported. When the parent is an event-statistic controller, column visibility merges this
 * model's tags with the parent's.
 */
package com.sap.jvm.profiling.controller.impl.model.gc;

import com.sap.jvm.profiling.controller.ResourceController;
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
import java.util.Arrays;
import java.util.HashSet;

/**
 * 
 *        Representation of a value statistic model provided by GC snapshot.
 *        This controller exposes methods for creating narrowed GC snapshot models.
 */
public final class GcValueStatisticControllerImpl 
    extends AbstractGcController<GcValueStatisticController, TypedTableModel> 
    implements GcValueStatisticController {
  
  public GcValueStatisticControllerImpl(ResourceName name, ProgressReporter reporter) 
      throws IOException {
    super(name, reporter);
  }

  
  /* 
   * {@inheritDoc}
   */
  @Override
  protected ResourceName getModelName() {
    // The model name is the base name plus the GC value-statistic provider, then the generic typed
    // table model.
    return this.getBaseName()
        .addElement(new com.sap.jvm.profiling.presentation.typed.gc.Elements.CreateGcValueStatisticProvider())
        .addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTableModel());
  }

  /* 
   * {@inheritDoc}
   */
  public long[] getSelectedGcIds() {
    // The table model is cast to TypedSelectableModel to read the GC ids of the selected rows.
    return ((TypedSelectableModel) this.getModel()).getSelectedGcIds();
  }
  
  /* 
   * {@inheritDoc}
   */
  public GcValueStatisticController getSelectedGcStatistic() throws IOException {
    ResourceName selectedName = this.getSelectedName();
    ResourceName parent = this.getResourceName();
    ResourceName name = selectedName.addElement(new Elements.CreateGcValueStatisticController());
    return (GcValueStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }
  
  /* 
   * {@inheritDoc}
   */
  public GcTimeSeriesController getSelectedTimeSeriesController() throws IOException {
    ResourceName selectedName = this.getSelectedName();
    ResourceName parent = this.getResourceName();
    ResourceName name = selectedName.addElement(new Elements.CreateTimeSeriesController());
    return (GcTimeSeriesController) ResourceControllerUtils.getResourceController(parent, name);
  }
  
  /**
   * Create the name for a value statistic with only the selected GC ids reported.
   * 
   * @return {@link ResourceName} for the narrowed value statistic model
   */
  protected ResourceName getSelectedName() {
    // Both getSelected... methods derive their names here, so they always reflect the model's
    // selection at call time.
    FilterByGcId filterElement = new FilterByGcId(((TypedSelectableModel) this.getModel()).getSelectedGcIds());
    return this.getBaseName().addElement(filterElement);
  }
  
  /* 
   * {@inheritDoc}
   */
  public void createSnapshot(ProgressReporter reporter) throws IOException {
    // Always throws UnsupportedOperationException, whatever the reporter.
    throw new UnsupportedOperationException("createSnapshot is not implemented for GC value statistics");
  }
  
  /* 
   * {@inheritDoc} 
   */
  @Override
  protected String getParentVisibilitySpec(ResourceController parent) {
    // Applies only when the parent is an event-statistic controller with a non-null spec. The
    // result is this model's visible tags first, then each parent tag not among them, joined by
    // '|'. For example, own "A|B" and parent "B|C" give "A|B|C". Otherwise the inherited value is
    // returned unchanged.
    String parentVisibility = super.getParentVisibilitySpec(parent);
    if (parent instanceof GcEventValueStatisticController && parentVisibility != null) {
      // insert visible GC statistic column tags at the beginning
      String[] gcStatDefaults = this.getModel().getColumnVisibility().split("[|]");
      StringBuilder result = new StringBuilder();
      // The separator goes in only before non-first tags, so the rebuilt string has no leading
      // '|'.
      for (String tag : gcStatDefaults) {
        if (result.length() > 0) {
          result.append('|');
        }
        result.append(tag);
      }
      HashSet<String> defaultsSet = new HashSet<String>(Arrays.asList(gcStatDefaults));
      
      // append event tags if not already added
      String[] eventTags = parentVisibility.split("[|]");
      // Only tags already in this model's list are skipped; repeated tags within the parent's list
      // are each appended.
      for (String tag : eventTags) {
        if (!defaultsSet.contains(tag)) {
          result.append('|');
          result.append(tag);
        }
      }
      return result.toString();
    }
    return parentVisibility;
  }
}
