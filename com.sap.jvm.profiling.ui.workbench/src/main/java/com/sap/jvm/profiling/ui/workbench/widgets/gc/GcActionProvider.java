/*
 * Supplies the actions for GC views: details for the selected GCs, a side-by-side comparison of
 * exactly two, value-statistic and time-series controllers for the selection, and snapshot
 * creation. setWidget must run before any action, since it stores the widget's controller as a
 * GcController that every action reads. The statistic and time-series actions also require that
 * controller to be a GcControllerWithSelection. A double-click opens the details of the current
 * selection.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.gc;

import com.sap.jvm.profiling.controller.model.gc.GcController;
import com.sap.jvm.profiling.controller.model.gc.GcControllerWithSelection;
import com.sap.jvm.profiling.controller.model.gc.GcTimeSeriesController;
import com.sap.jvm.profiling.controller.model.gc.GcValueStatisticController;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.ui.widgets.dialogs.GcDetailsDialog;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ActionProvider;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ResourceControllerViewWidget;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.SnapshotUtils;

import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.MouseEvent;

public final class GcActionProvider extends ActionProvider {

  /**
   * Only the default set offers comparison, and only the time-series set offers snapshot creation.
   */
  public ActionSet GROUP_DEFAULT = new ActionSet(
      GET_SELECTED_GC_VALUE_STATISTIC, GET_SELECTED_GC_DETAILS,
      COMPARE_SELECTED_GCS, GET_SELECTED_GC_TIME_SERIES);

  public ActionSet GROUP_TIMESERIES = new ActionSet(GET_SELECTED_GC_VALUE_STATISTIC,
                                                    GET_SELECTED_GC_DETAILS,
                                                    GET_SELECTED_GC_TIME_SERIES, CREATE_SNAPSHOT);

  private GcController<?> controller;

  @Override
  public void setWidget(ResourceControllerViewWidget widget) {
    super.setWidget(widget);
    this.controller = (GcController<?>)widget.getController(); 
  }
  
  protected void getSelectedGcDetails() {
    long[] selectedGcIds = controller.getSelectedGcIds();

    // An empty selection shows an information message instead of an empty details dialog.
    if(selectedGcIds.length == 0){
      MessageDialog.openInformation(ProfilingWorkbenchPlugin.getShell(),
                                    I18n._s("No GCs found in the selection"),
                                    I18n._s("There are no recorded garbage collections in the selected range."));
      return;  
    }
    
    GcDetailsDialog.openDialog(ProfilingWorkbenchPlugin.getShell(),
                               new GcDetailsContentHandler(selectedGcIds, controller));
  }

  /**
   * Relies on compareSelectedGcsEnabled having confirmed exactly two selected GCs; the assert
   * checks this only when assertions are enabled.
   */
  protected void compareSelectedGcs() {
    long[] gcs = controller.getSelectedGcIds();
    assert gcs.length == 2;
    GcDetailsDialog.openDialog(ProfilingWorkbenchPlugin.getShell(),
                               new GcDetailsContentHandler(controller.getGcInformation(gcs[0]), 
                                                           controller.getGcInformation(gcs[1]),
                                                           controller));
  }

  protected boolean compareSelectedGcsEnabled() {
    return controller.getSelectedGcIds().length == 2;
  }

  protected GcValueStatisticController getSelectedGcValueStatistic()
                                                            throws IOException {
    // The cast throws ClassCastException when the widget's controller is only a GcController.
    return ((GcControllerWithSelection)controller).getSelectedGcStatistic();
  }

  protected GcTimeSeriesController getSelectedGcTimeSeries()
      throws IOException {
      return ((GcControllerWithSelection)controller).getSelectedTimeSeriesController();
  }

  protected void createSnapshot() throws IOException {
    // Creation is wrapped in a creator callback, so SnapshotUtils supplies the progress reporter
    // passed to the controller.
    SnapshotUtils.createSnapshot(new SnapshotUtils.SnapshotCreator() {
      
      @Override
      public void create(ProgressReporter reporter) throws IOException {
        controller.createSnapshot(reporter);
      }
    });
  }
  
  /**
   * Double-click behaves like the details action, including the message for an empty selection.
   */
  @Override
  public void mouseDoubleClick(MouseEvent ev) {
    getSelectedGcDetails();
  }
}
