/*
 * Gives access to the GC time series of a snapshot and to controllers for the currently selected
 * time range. The model's resource name is built from the base name, and the selection stored in
 * that model drives the other methods. Selected GC statistics come from the snapshot looked up for
 * this controller's session. Child controllers are resolved by adding a controller element to a
 * name narrowed to the selection, with this controller's name as parent.
 */
package com.sap.jvm.profiling.controller.impl.model.gc;

import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.gc.GcTimeSeriesController;
import com.sap.jvm.profiling.controller.model.gc.GcValueStatisticController;
import com.sap.jvm.profiling.core.event.SystemInfo;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshot;

import java.io.IOException;

/**
 * Controller for the GC time series of a snapshot.
 */
public class GcTimeSeriesControllerImpl extends
    AbstractGcController<GcTimeSeriesController, TypedTimeSeriesModel> implements
    GcTimeSeriesController {

  /**
   * Instantiates an object of this class.
   * 
   * @param name
   *          the ResourceName of the serialized Resource to controll.
   * @throws IOException
   *           IOEeception during deserialization
   */
  public GcTimeSeriesControllerImpl(ResourceName name, ProgressReporter reporter)
      throws IOException {
    super(name, reporter);
  }

  /**
   * @see com.sap.jvm.profiling.controller.impl.model.gc.AbstractGcController#getModelName()
   */
  @Override
  protected ResourceName getModelName() {
    // The provider element comes first and the typed model element second, so the model is named
    // as created by that time series provider.
    return getBaseName().addElement(
        new com.sap.jvm.profiling.presentation.typed.gc.Elements.CreateTimeSeriesProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedTimeSeriesModel());
  }

  /**
   * Returns GC Information for GCs that have been created in the currently
   * selected time range.
   *
   * @return list of GC Informations
   */
  public GcStatistic[] getSelectedGcsInformation() {
    TypedTimeSeriesModel model = getModel();
    // With no selection the result is an empty array, and the snapshot is never looked up.
    if (!model.hasSelection()) {
      return new GcStatistic[0];
    }

    GcSnapshot snapshot = (GcSnapshot) SnapshotResourceManagerFactory.get(getSession()).getSnapshot(
        getResourceName());
    long startTimeStamp = model.getSelectedStartTimeStamp();
    long endTimeStamp = model.getSelectedEndTimeStamp();
    SystemInfo info = getResourceName().getSession().getSystemInfo();
    // Selected timestamps are divided by 1000 and offset by the session start, e.g. start
    // 1,000,000 and selected 5,000,000 give 1,005,000.
    startTimeStamp = info.getStartTimeMillis() + (startTimeStamp / 1000);
    endTimeStamp = info.getStartTimeMillis() + (endTimeStamp / 1000);
    ProgressReporter reporter = new ProgressReporter();

    GcStatistic[] result = snapshot.getGcInfos(startTimeStamp, endTimeStamp,
        reporter);
    // The reporter is finished only after the query returns.
    reporter.finish();
    return result;
  }

  /**
   * @see com.sap.jvm.profiling.controller.model.gc.GcTimeSeriesController#getSelectedGcValueStatistic()
   */
  public GcValueStatisticController getSelectedGcValueStatistic() throws IOException {
    // The base name is narrowed to the model's current selection, so the statistic covers only
    // that range.
    ResourceName selectedName = narrowSnapshot(getModel(), getBaseName());

    ResourceName parent = getResourceName();
    ResourceName name = selectedName.addElement(
        new Elements.CreateGcValueStatisticController());
    return (GcValueStatisticController) ResourceControllerUtils.getResourceController(
        parent, name);
  }

  /**
   * @see com.sap.jvm.profiling.controller.model.gc.GcTimeSeriesController#getSelectedTimeSeriesController()
   */
  public GcTimeSeriesController getSelectedTimeSeriesController() throws IOException {
    ResourceName selectedName = narrowSnapshot(getModel(), getBaseName());

    ResourceName parent = getResourceName();
    // Uses the same narrowing as the statistic controller, giving a time series limited to the
    // selection.
    ResourceName name = selectedName.addElement(new Elements.CreateTimeSeriesController());
    return (GcTimeSeriesController) ResourceControllerUtils.getResourceController(
        parent, name);
  }
}
