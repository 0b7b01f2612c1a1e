/*
 * Status view for a GC history dump snapshot. The instance hooks for the data and summary sections
 * add nothing. The static createSummarySection fills a parent composite with the dump's trigger
 * time and size, unless the session's configuration was started for action execution.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.gc;

import com.sap.jvm.profiling.controller.model.gc.GcHistoryFileDumpSnapshotController;
import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.snapshot.GcHistoryFile.GcHistoryFileDumpSnapshot;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.profiling.ui.workbench.views.ToolKitUtil;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingSnapshotStatusEditor;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingStatusEditor;

import java.util.TimeZone;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A UI widget that displays the status of a GC history file dump snapshot.
 *
 *
 */
public class GcHistoryFileDumpStatusUi extends  ProfilingSnapshotStatusEditor.SnapshotStatusUI {
  private GcHistoryFileDumpSnapshotController snapshotController;

  /**
   * Creates a new GC history file dump status UI instance.
   * @param snapshot The snapshot controller this UI is for.
   */
  public GcHistoryFileDumpStatusUi(GcHistoryFileDumpSnapshotController snapshot) {
    // The controller for the snapshot this view belongs to.
    snapshotController = snapshot;
  }


  @Override
  protected String getTitleImageKey() {
    // Resource key for the image shown as the title icon.
    return "profiling/classstatistic_snapshot.gif";
  }



  /**
   * Adds no data section for this snapshot type.
   */
  @Override
  protected void createDataSection(final ProfilingSnapshotStatusEditor view, final Composite section) {

  }

  /**
   * Adds nothing; the summary is built by the static createSummarySection below.
   */
  @Override
  protected void createSummarySection(final ProfilingStatusEditor view, final Composite section) {

  }

  /**
   * Static so callers can build the summary from a snapshot alone, without an instance of this
   * class.
   */
  public static void createSummarySection(final ProfilingStatusEditor view, final Composite parent, GcHistoryFileDumpSnapshot snapshot) {
    // Looks up the configuration of the snapshot's session; if it was started for action
    // execution, returns and leaves the parent empty.
    if (ProfilingWorkbenchPlugin.getDefault().getSessionManager().getProfilingConfiguration(snapshot.asResourceName().getSession()).isStarted4ActionExecution()) {
      return;
    }
    ToolKitUtil util = view.getToolKitUtil();

    // One column with zero margins, so the summary lines up with the edges of the parent.
    GridLayout sectionLayout = new GridLayout(1, false);
    sectionLayout.horizontalSpacing = 40;
    sectionLayout.marginHeight = 0;
    sectionLayout.marginWidth = 0;
    parent.setLayout(sectionLayout);

    // Created through the form toolkit so it matches the styling of the surrounding status editor.
    Composite summary = util.getToolkit().createComposite(parent, SWT.NONE);
    summary.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
    GridLayout summaryLayout = new GridLayout(1, false);
    summary.setLayout(summaryLayout);

    // The trigger time is formatted in the session's time zone, not the local one.
    TimeZone timezone = snapshot.asResourceName().getSession().getTimeZone();
    String time = DataFormatter.getTimeStampLong(snapshot.getDump().getDumpTime(), timezone);
    util.addSummaryItem(ProfilingIconsPlugin.getImage("decorators/dates.gif"), I18n._ts(I18n.TextType.XFLD, "GC History triggered at"), time, summary);
    // The dump size is shown as formatted byte text.
    util.addSummaryItem(ProfilingIconsPlugin.getImage("decorators/mem_size.gif"), I18n._ts(I18n.TextType.XFLD, "Size of GC History: "), DataFormatter.getNrOfBytesText(snapshot.getDump().sizeOfDump()), summary);
  }
  
}
