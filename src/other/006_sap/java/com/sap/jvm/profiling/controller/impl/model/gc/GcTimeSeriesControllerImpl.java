/*
 * Controller over a typed time-series model, reached by appending a time-series provider and a
 * typed time-series model to the base name. A time range selected in the model is converted to
 * absolute timestamps and mapped to a range of GC ids through the snapshot's GC accessor. Narrowed
 * names from narrowSnapshot lead to further value-statistic or time-series controllers, or to a
 * new GC snapshot. Which series areas are shown comes from a SelectTimeSeriesElement that
 * GcSnapshotControllerImpl may place before the create element.
 */
package com.sap.jvm.profiling.controller.impl.model.gc;

import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.gc.GcTimeSeriesController;
import com.sap.jvm.profiling.controller.model.gc.GcValueStatisticController;
import com.sap.jvm.profiling.core.event.SystemInfo;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;
import com.sap.jvm.profiling.presentation.typed.gc.GcTimeSeriesSelection;
import com.sap.jvm.profiling.presentation.typed.gc.elements.SelectTimeSeriesElement;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManager;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.SnapshotType;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshot;
import com.sap.jvm.util.pair.LongPair;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * 
 *        Representation of a time series model provided by GC snapshot.
 *        This controller exposes methods for creating narrowed GC
 *        snapshot models.
 */
public class GcTimeSeriesControllerImpl 
    extends AbstractGcController<GcTimeSeriesController, TypedTimeSeriesModel>
    implements GcTimeSeriesController {
  
  public GcTimeSeriesControllerImpl(ResourceName name, ProgressReporter reporter) 
      throws IOException {
    super(name, reporter);
  }

  
  /* 
   * {@inheritDoc}
   */
  @Override
  protected ResourceName getModelName() {
    // The model name is the base name plus the GC time-series provider, followed by the generic
    // typed time-series model.
    return getBaseName()
        .addElement(new com.sap.jvm.profiling.presentation.typed.gc.Elements.CreateTimeSeriesProvider())
        .addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTimeSeriesModel());
  }

  /* 
   * {@inheritDoc}
   */
  public GcTimeSeriesSelection getTimeSeriesSelection(boolean onlyVisible) {
    // Copies the areas of the name's selection in order. When onlyVisible is true, an area is kept
    // only if its tag is in the model's visibility set; otherwise every area is copied.
    GcTimeSeriesSelection selection = this.getTimeSeriesSelection();
    GcTimeSeriesSelection result = new GcTimeSeriesSelection();
    HashSet<String> visibility = new HashSet<String>(Arrays.asList(this.getModel().getVisibilitySet()));
    List<GcTimeSeriesSelection.Area> areas = selection.getAreas();
    for (int groupIdx = 0; groupIdx < areas.size(); groupIdx++) {
      GcTimeSeriesSelection.Area group = areas.get(groupIdx);
      if (!onlyVisible || visibility.contains(group.getTag())) {
        result.addArea(group.getTitle(), group.getTimeSeries());
      }
    }
    return result;
  }
  
  /**
   * Return the selected time series selection.
   * 
   * @return the selected time series selection
   */
  private GcTimeSeriesSelection getTimeSeriesSelection() {
    // The last element is the create element, so a selection, if present, is the one before it.
    // Without it the default selection applies.
    ResourceNameElement element = this.getResourceName().stripLastElement().getLastElement();
    if (element instanceof SelectTimeSeriesElement) {
      SelectTimeSeriesElement selectElement = (SelectTimeSeriesElement) element;
      return selectElement.getSelection();
    }
    return GcTimeSeriesSelection.getDefault();
  }
  
  /* 
   * {@inheritDoc}
   */
  public long[] getSelectedGcIds() {
    // Expands the range into consecutive ids from first up to but not including second. For
    // example, first=10 and second=13 give {10, 11, 12}. With no model selection the result is an
    // empty array.
    LongPair selectionRange = this.getSelectedGcRange();
    if (selectionRange == null) {
      return new long[0];
    } else {
      long first = selectionRange.getFirst();
      long second = selectionRange.getSecond();
      int size = (int) (second - first);
      long[] result = new long[size];
      for (int i = 0; i < size; i++) {
        result[i] = first + i;
      }
      return result;
    }
  }
  
  /**
   * Return the selected GC ranges
   * 
   * @return the selected GC ranges
   */
  private LongPair getSelectedGcRange() {
    TypedTimeSeriesModel model = this.getModel();
    if (!model.hasSelection()) {
      return null;
    }
    // The snapshot is looked up by this controller's resource name through the session's snapshot
    // resource manager.
    GcSnapshot snapshot =(GcSnapshot) SnapshotResourceManagerFactory.get(this.getSession()).getSnapshot(this.getResourceName());
    long startTimeStamp = model.getSelectedStartTimeStamp();
    long endTimeStamp = model.getSelectedEndTimeStamp();
    SystemInfo info = this.getResourceName().getSession().getSystemInfo();
    // Model timestamps are divided by 1000 and offset by the system info's getTimeMillis(). For
    // example, a base of 1,000,000 and a stamp of 5,000,000 give 1,005,000.
    startTimeStamp = info.getTimeMillis() + (startTimeStamp / 1000);
    endTimeStamp = info.getTimeMillis() + (endTimeStamp / 1000);
    return snapshot.getGcAccessor().getGcRangeIds(startTimeStamp, endTimeStamp);
  }
  
  /* 
   * {@inheritDoc}
   */
  public GcValueStatisticController getSelectedGcStatistic() throws IOException {
    // narrowSnapshot derives a name restricted to the model's current selection. The
    // value-statistic controller is created under it, with this controller as parent.
    ResourceName selectedName = this.narrowSnapshot(this.getModel(), this.getBaseName());
    ResourceName parent = this.getResourceName();
    ResourceName name = selectedName.addElement(new Elements.CreateGcValueStatisticController());
    return (GcValueStatisticController) ResourceControllerUtils.getResourceController(parent, name);
  }
  
  /* 
   * {@inheritDoc}
   */
  public GcTimeSeriesController getSelectedTimeSeriesController() throws IOException {
    ResourceName selectedName = this.narrowSnapshot(this.getModel(), this.getBaseName());
    ResourceName parent = this.getResourceName();
    ResourceName name = selectedName.addElement(new Elements.CreateTimeSeriesController());
    return (GcTimeSeriesController) ResourceControllerUtils.getResourceController(parent, name);
  }
  
  /* 
   * {@inheritDoc}
   */
  public GcTimeSeriesController getSelectedTimeSeriesController(GcTimeSeriesSelection timeSeries) throws IOException {
    // Unlike the other getters, this one resolves against getParentName() and builds its name with
    // getSelectedTimeSeriesName for the given selection.
    ResourceName parent = this.getParentName();
    ResourceName name = this.getSelectedTimeSeriesName(timeSeries);
    return (GcTimeSeriesController) ResourceControllerUtils.getResourceController(parent, name);
  }
  
  /* 
   * {@inheritDoc}
   */
  public void createSnapshot(ProgressReporter reporter) throws IOException {
    // Registers a new GC snapshot for the narrowed name, with this controller as parent and null
    // as the second argument to createSnapshot.
    ResourceName selectedName = this.narrowSnapshot(this.getModel(), this.getBaseName());
    ResourceName parent = this.getResourceName();
    SnapshotResourceManager manager = SnapshotResourceManagerFactory.get(this.getSession());
    manager.createSnapshot(SnapshotType.GC_SNAPSHOT, null, selectedName, parent, reporter);
  }
}
