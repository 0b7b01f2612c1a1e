/*
 * Builds the status editor page for a thread dump snapshot, reading everything from the snapshot
 * held by the controller given at construction. The summary part lists the dump count, the average
 * gap between dumps and the first and last times, and can add a link that opens the thread dump
 * report. The data part draws a horizontal bar over the span from the first to the last dump, with
 * a time axis under it, and then a sortable table of the dumps. createDataSection sets the bar
 * chart, table viewer and context menu fields that the link, table-model and selection callbacks
 * use later, so it must run before those callbacks fire. Selecting table rows marks the matching
 * dumps on the bar, and selecting two or more rows attaches the context menu.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.thread;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.model.thread.ThreadDumpSnapshotController;
import com.sap.jvm.profiling.controller.model.thread.ThreadDumpTreeController;
import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.DurationFormat;
import com.sap.jvm.profiling.i18n.DurationFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.table.TableUtils;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.profiling.presentation.typed.ThreadDumpsTypedTableModelProvider;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.TypedTableThreadDumps;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadDumpLink;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpSnapshot;
import com.sap.jvm.profiling.ui.graph.AxisChart;
import com.sap.jvm.profiling.ui.graph.SingleBarValueChart;
import com.sap.jvm.profiling.ui.graph.dataset.AccSingleBarDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Rectangle;
import com.sap.jvm.profiling.ui.graph.layouting.GraphContainerChartLayoutListener;
import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.swt.controls.GraphContainerControl;
import com.sap.jvm.profiling.ui.graph.utils.GraphTools;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.viewer.models.SWTLinkListener;
import com.sap.jvm.profiling.ui.viewer.models.SWTTableModelViewer;
import com.sap.jvm.profiling.ui.workbench.preferences.DisplayPreferencesPage;
import com.sap.jvm.profiling.ui.workbench.views.ResourceControllerEditor;
import com.sap.jvm.profiling.ui.workbench.views.ToolKitUtil;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingSnapshotStatusEditor;
import com.sap.jvm.profiling.ui.workbench.views.configuration.ProfilingStatusEditor;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.table.TableColumnResizer;
import com.sap.jvm.profiling.viewer.table.TableModel;
import com.sap.jvm.profiling.viewer.table.TableModelListener;

import java.io.IOException;
import java.util.TimeZone;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class ThreadDumpSnapshotStatusEditorUI extends ProfilingSnapshotStatusEditor.SnapshotStatusUI implements TableModelListener, SWTLinkListener {
  /**
   * Source of the snapshot for every section and of the tree and report controllers opened from
   * links.
   */
  private ThreadDumpSnapshotController snapshotController;
  private SWTTableModelViewer widget;
  /**
   * Stays null when the snapshot has one dump or none, because the bar is only built for more than
   * one dump; selectionChanged checks for that.
   */
  private SingleBarValueChart barChart;
  /**
   * Attached to the table only while more than one row is selected.
   */
  private Menu contextMenu;

  public ThreadDumpSnapshotStatusEditorUI(ThreadDumpSnapshotController snapshotController) {
    this.snapshotController = snapshotController;
  }

  protected String getTitleImageKey() {
    return "profiling/thread_dump_snapshot.png";
  }

  protected String getDataSectionName() {
    return I18n._ts(I18n.TextType.XGRP, "Thread Dumps");
  }

  /**
   * Gives the section a 10-pixel margin, puts one child composite inside it and fills that child
   * through the static overload with the report link turned on.
   */
  public void createSummarySection(ProfilingStatusEditor view, Composite section) {
    ThreadDumpSnapshot snapshot = snapshotController.getSnapshot();
    ToolKitUtil util = view.getToolKitUtil();

    GridLayout layout = new GridLayout();
    layout.marginHeight = 10;
    layout.marginWidth = 10;
    section.setLayout(layout);

    Composite summary = util.getToolkit().createComposite(section, SWT.NONE);
    summary.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

    // snapshot summary data section
    createSummarySection(view, summary, snapshot, true, snapshotController);
  }

  /**
   * Static, so it needs the snapshot and controller passed in. withOverview adds a separator and
   * the Thread Dump Report link under the summary items. The summary rows depend on the dump
   * count: more than one gives four rows, exactly one gives a single time row, and zero gives
   * none.
   */
  public static void createSummarySection(ProfilingStatusEditor view, Composite parent, ThreadDumpSnapshot snapshot,
      boolean withOverview, ThreadDumpSnapshotController snapshotController) {
    ToolKitUtil util = view.getToolKitUtil();

    // snapshot summary data section
    GridLayout sectionLayout = new GridLayout(1, false);
    sectionLayout.horizontalSpacing = 40;
    sectionLayout.marginHeight = 0;
    sectionLayout.marginWidth = 0;
    parent.setLayout(sectionLayout);

    Composite summary = util.getToolkit().createComposite(parent, SWT.NONE);
    summary.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
    // the section summary will contain a grid
    GridLayout summaryLayout = new GridLayout(1, false);
    summary.setLayout(summaryLayout);

    // Timestamps are printed in the time zone of the session that produced the snapshot.
    TimeZone timezone = snapshot.asResourceName().getSession().getTimeZone();
    int numDumps = snapshot.getNumThreadDumps();
    // Requiring at least two dumps also keeps the divisor numDumps - 1 above zero.
    if (numDumps > 1) {
      util.addSummaryItem(ProfilingIconsPlugin.getImage("decorators/sum.gif"), I18n._ts(I18n.TextType.XFLD, "Number of thread dumps: "),
          Integer.toString(numDumps), summary);
      // Mean gap between dumps. For example, first 1000, last 7000 and 4 dumps gives 6000 / 3 =
      // 2000, which is integer division.
      long distanceAvg = (snapshot.getLastThreadDumpTimestamp() - snapshot.getFirstThreadDumpTimestamp()) / (numDumps - 1);
      DurationFormatter durationFormat = new DurationFormatter(DurationFormat.GLOBAL_BEST_UNIT);
      // The millisecond gap is multiplied by 1,000,000 before formatting, which turns milliseconds
      // into nanoseconds. For example, 2000 ms becomes 2,000,000,000.
      String duration = durationFormat.getDurationAsString(distanceAvg * 1000L * 1000L);
      util.addSummaryItem(ProfilingIconsPlugin.getImage("decorators/time_relative.png"),
          I18n._ts(I18n.TextType.XFLD, "Average time interval between two dumps:"), duration, summary);
      String time = DataFormatter.getTimeStampLong(snapshot.getFirstThreadDumpTimestamp(), timezone);
      util.addSummaryItem(ProfilingIconsPlugin.getImage("decorators/dates.gif"), I18n._ts(I18n.TextType.XFLD, "First thread dump at"), time, summary);
      time = DataFormatter.getTimeStampLong(snapshot.getLastThreadDumpTimestamp(), timezone);
      util.addSummaryItem(ProfilingIconsPlugin.getImage("decorators/dates.gif"), I18n._ts(I18n.TextType.XFLD, "Last thread dump at"), time, summary);
    } else if (numDumps > 0) {
      String time = DataFormatter.getTimeStampLong(snapshot.getFirstThreadDumpTimestamp(), timezone);
      util.addSummaryItem(ProfilingIconsPlugin.getImage("decorators/dates.gif"), I18n._ts(I18n.TextType.XFLD, "Thread dump at"), time, summary);
    }

    if (withOverview) {
      // separator
      Label lbl = util.getToolkit().createSeparator(parent, SWT.HORIZONTAL);
      lbl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

      // add links for snapshot actions
      Composite reportAction = util.getToolkit().createComposite(parent, SWT.NONE);
      reportAction.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
      reportAction.setLayout(new GridLayout(3, true));
      util.createExtendedLink(reportAction, ProfilingIconsPlugin.getImage("profiling/thread_dump_report.png"),
          I18n._ts(I18n.TextType.XLNK, "Thread Dump Report"),
          I18n._ts(I18n.TextType.YMSG, "Analyzes the dumps and points to suspicious system behaviour like excessive " +
              "resource consumption or high lock contention."), new ProfilingSnapshotStatusEditor.SnapshotAction() {
            // Runs when the link is chosen and opens the report controller of this snapshot in an
            // editor; the IOException is handed to the SnapshotAction caller.
            protected void execute() throws IOException {
              ResourceControllerEditor.showController(snapshotController.getThreadDumpReportController());
            }
          });
    }
  }

  @Override
  public void createDataSection(ProfilingSnapshotStatusEditor view, Composite section) {
    ThreadDumpSnapshot snapshot = snapshotController.getSnapshot();

    // Default margins etc. differ between GraphContainerControl and compositesInSection..., so correct it.
    int numDumps = snapshot.getNumThreadDumps();
    GridLayout layout = new GridLayout(1, true);
    layout.verticalSpacing = 0;
    layout.horizontalSpacing = 0;
    section.setLayout(layout);
    section.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

    // The bar and axis are only drawn for two or more dumps, because one dump has no time span.
    if (numDumps > 1) {
      // The same left inset is added to the axis padding in the layout listener, so the axis scale
      // lines up with the bar, which is shifted by this margin.
      final int MARGIN_LEFT = 20;
      Composite cmpSingleBar = new Composite(section, SWT.NONE);
      cmpSingleBar.setBackground(section.getBackground());
      cmpSingleBar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
      layout = new GridLayout();
      layout.marginWidth = 0;
      layout.marginHeight = 0;
      layout.verticalSpacing = 0;
      layout.horizontalSpacing = 0;
      layout.marginLeft = MARGIN_LEFT;
      cmpSingleBar.setLayout(layout);

      // Composite for single bar
      GraphContainerControl graphMiddle = new GraphContainerControl(cmpSingleBar, SWT.NONE, 1);
      graphMiddle.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

      // Container for time axis, placed directly in the section
      GraphContainerControl graphAxisBottom = new GraphContainerControl(section, SWT.NONE, 1);
      graphAxisBottom.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
      final AxisChart axisBottomChart = new AxisChart(graphAxisBottom.getChartContainer(), 1, 1);
      // The axis runs from 0 to the span between the first and last dump, so positions are offsets
      // from the first dump.
      axisBottomChart.adjustAxis(0, snapshot.getLastThreadDumpTimestamp() - snapshot.getFirstThreadDumpTimestamp());
      axisBottomChart.setRasterAdapter(GraphTools.RASTER_MILLIS_DURATION);
      axisBottomChart.setAxisCaptionProvider(GraphTools.AXIS_CAPTION_MILLIS_DURATION);
      graphAxisBottom.getChartContainer().addChart(axisBottomChart);

      // adjust axis and single bar bottom
      final AccSingleBarDataSet threadDumpsData = new AccSingleBarDataSet();
      threadDumpsData.setInlinedText(null);
      threadDumpsData.setMaxValue(snapshot.getLastThreadDumpTimestamp() - snapshot.getFirstThreadDumpTimestamp());
      // The marker for dump 1 sits at offset 0; markers are labelled with 1-based dump numbers.
      threadDumpsData.setValueMarker(0, "1", Color.GRAY);
      // Below 100 dumps, each gap becomes its own segment with a marker. At 100 or more, the bar
      // has one segment and the inner dumps are shown as highlights.
      if (numDumps < 100) {
        // add values to the bar
        long accValue = 0;
        // Each step adds the gap from dump i-1 to dump i, alternating two greys, and puts marker i
        // at the running total. For timestamps 0, 300, 800 this gives segments 300 and 500 and
        // markers at 0 "1", 300 "2" and 800 "3". Marker index i therefore matches dump index i.
        for (int i = 1; i < snapshot.getNumThreadDumps(); i++) {
          long value = snapshot.getTimestampThreadDump(i) - snapshot.getTimestampThreadDump(i - 1);
          threadDumpsData.addValue(value, i % 2 == 0 ? Color.GRAY_80 : Color.GRAY_90);
          accValue += value;
          threadDumpsData.setValueMarker(accValue, String.valueOf(i + 1), Color.GRAY);
        }
      } else {
        // One segment covers the whole span, with one marker at the end labelled with the total
        // count.
        long value = threadDumpsData.getMaxValue();
        threadDumpsData.addValue(value, Color.GRAY_90);
        threadDumpsData.setValueMarker(value, String.valueOf(numDumps), Color.GRAY);
        // Highlights every dump except the first and last, by its offset from the first dump; the
        // two ends are already at the bar's start and end.
        for (int i = 1; i < snapshot.getNumThreadDumps() - 1; i++) {
          value = snapshot.getTimestampThreadDump(i) - snapshot.getFirstThreadDumpTimestamp();
          threadDumpsData.highlightValue(value);
        }
      }

      // create graph
      barChart = new SingleBarValueChart(graphMiddle.getChartContainer());
      barChart.setType(SingleBarValueChart.Type.HORIZONTAL);
      barChart.enableShadows(true);
      barChart.enableToolTips(false);
      barChart.flipBarLables(true);
      barChart.addGraph(threadDumpsData);
      graphMiddle.getChartContainer().addChart(barChart);

      // register layout changed listener to inform the axis
      barChart.addLayoutListener(new GraphContainerChartLayoutListener() {
        public void layoutChanged(Rectangle baseGraphArea, Rectangle[] allChartAreas) {
          axisBottomChart.setPaddingStart(allChartAreas[2].x + MARGIN_LEFT);
          axisBottomChart.setPaddingEnd(allChartAreas[0].x_end - allChartAreas[2].x_end);
        }
      });

      // Queued on the display thread, so the axis container is refreshed after the current
      // creation code has returned.
      section.getDisplay().asyncExec(new Runnable() {
        public void run() {
          graphAxisBottom.getChartContainer().refresh(true);
        }
      });

      // Empty label that adds a row of space between the axis and the table in the one-column
      // grid.
      new Label(section, SWT.NONE);
    }

    // thread dump items table
    final TypedTableThreadDumps dumpsData = new TypedTableThreadDumps(snapshot);
    final ThreadDumpsTypedTableModelProvider provider = new ThreadDumpsTypedTableModelProvider(dumpsData);
    final TypedTableModel dumpsModel = TableUtils.forProvider(provider);
    dumpsModel.setAllowMixedColumns(true);

    // create SWT table
    Composite cmpTable = new Composite(section, SWT.NONE);
    GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
    // Lets the table grow with the section while asking for at least 100 pixels of height.
    layoutData.heightHint = 100;
    cmpTable.setLayoutData(layoutData);
    cmpTable.setLayout(new FillLayout());
    widget = new SWTTableModelViewer(cmpTable, 8390722, false);
    widget.setSortingEnabled(true);

    RendererThemeSpec spec = DisplayPreferencesPage.getSpec();
    // The viewer and theme are set on the model before the viewer is initialised with it.
    dumpsModel.setViewer(widget, spec);
    widget.init(dumpsModel);
    widget.addLinkListener(this);

    // itemsCreated is registered as a listener so the column widths can be fixed once the model
    // has built its rows.
    dumpsModel.addListener(this);

    // context menu
    contextMenu = new Menu(widget.getTable());
    MenuItem item = new MenuItem(contextMenu, SWT.NONE);
    item.setText(I18n._ts(I18n.TextType.XMIT, "Compare"));
    item.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        System.out.println("select...");
      }
    });
  }

  /**
   * Handles only dump links. It opens the tree controller for the dump index of the link on the
   * default display's thread, prints the stack trace of an IOException and returns true. Any other
   * link data returns false.
   */
  public boolean linkFollowed(Object data) {
    if (data instanceof NormalThreadDumpLink) {
      final NormalThreadDumpLink entry = (NormalThreadDumpLink) data;
      Display.getDefault().asyncExec(new Runnable() {
        public void run() {
          try {
            ThreadDumpTreeController controller = snapshotController.getThreadDumpTreeController(entry.getDumpIndex());
            ResourceControllerEditor.showController(controller);
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      });
      return true;
    }
    return false;
  }

  // Table model provider listener

  public void itemsCreated(TableModel model, Exception exception) {
    // Returns early if the table was disposed or if building the items failed.
    if (widget.isDisposed() || exception != null) return;
    widget.getTable().setHeaderVisible(true);
    widget.getTable().setLinesVisible(true);

    TableColumnResizer resizer = ((TypedTableModel) model).getColumnResizer();

    // Each column width is the widest renderer in that column plus 16 pixels. For example, cells
    // 40 and 70 wide give 86. A model with no rows leaves every width at 0.
    int[] widths = new int[model.getNrOfColumns()];
    final int additionalSpace = 16;
    for (int column = 0; column < model.getNrOfColumns(); column++) {
      for (int row = 0; row < model.getNrOfItems(); row++) {
        int width = additionalSpace + widget.getWidth(model.getRendererForItem(row, column));
        widths[column] = Math.max(widths[column], width);
      }
    }

    // The same array is used for both limits, so the base resizer gets the fitted widths as its
    // minimum and its maximum.
    resizer.setMinTypeWidths(widths);
    resizer.setMaxTypeWidths(widths);

    // Wraps the model's resizer and passes every call through to it, except that the initial sizes
    // get a final adjustment.
    widget.setColumnResizer(new TableColumnResizer() {
      public void setMinTypeWidths(int[] minTypeWidths) {
        resizer.setMinTypeWidths(minTypeWidths);
      }

      public void setMaxTypeWidths(int[] maxTypeWidths) {
        resizer.setMaxTypeWidths(maxTypeWidths);
      }

      public int[] resizeAfterWidthChange(int availableWidth, int widthDiff, int[] columnWidths, int[] minColumnWidths,
          boolean[] visible, RendererInfo rendererInfo) {
        return resizer.resizeAfterWidthChange(availableWidth, widthDiff, columnWidths, minColumnWidths, visible, rendererInfo);
      }

      public int[] resizeAfterColumnChange(int availableWidth, int[] columnWidths, int[] minColumnWidths, boolean[] visible,
          RendererInfo rendererInfo) {
        return resizer.resizeAfterColumnChange(availableWidth, columnWidths, minColumnWidths, visible, rendererInfo);
      }

      public int[] getInitialSizes(int availableWidth, int[] columnWidths, int[] minColumnWidths, boolean[] visible,
          RendererInfo rendererInfo) {
        // Adds whatever is left of the available width, minus 5 pixels, to column 6, so it needs
        // at least seven columns. For example, 800 available and 700 used gives restSpace 100 and
        // adds 95 to column 6. A rest of 5 or less leaves the widths unchanged.
        int[] wds = resizer.getInitialSizes(availableWidth, columnWidths, minColumnWidths, visible, rendererInfo);

        int restSpace = availableWidth;
        for (int i = 0; i < wds.length; i++)
          restSpace -= wds[i];

        if (restSpace > 5)
          // column 6 takes up the remaining space
          wds[6] += restSpace - 5;
        return wds;
      }

    });
  }

  public void sortingChanged(TableModel model) {
  }

  public void columnsChanged(TableModel model) {
  }

  public void columnsOrderChanged(TableModel model) {
  }

  public void tableChanged(TableModel model) {
  }

  public void tableFiltered(TableModel model) {
  }
  
  /**
   * The bar is only updated when it exists, meaning more than one dump.
   */
  public void selectionChanged(TableModel model, int[] selectedItemIds) {
    if (barChart != null) {
      ThreadDumpSnapshot snapshot = snapshotController.getSnapshot();
      int numDumps = snapshot.getNumThreadDumps();
      // Matches the two bar layouts built in createDataSection. Below 100 dumps, each selected id
      // picks the marker with the same index. At 100 or more, each id is turned into an offset
      // from the first dump and selected as a value.
      if (numDumps < 100) {
        AccSingleBarDataSet threadDumpsData = (AccSingleBarDataSet) barChart.getAllGraphs().get(0);
        threadDumpsData.resetMarkerSelection();
        for (int i = 0; i < selectedItemIds.length; i++)
          threadDumpsData.setSelectedValueMarker(selectedItemIds[i]);
        barChart.refresh();        
      } else {
        AccSingleBarDataSet threadDumpsData = (AccSingleBarDataSet) barChart.getAllGraphs().get(0);
        threadDumpsData.resetValueSelection();
        for (int i = 0; i < selectedItemIds.length; i++) {
          long value = snapshot.getTimestampThreadDump(selectedItemIds[i]) - snapshot.getFirstThreadDumpTimestamp();
          threadDumpsData.setValueSelection(value);
        }
        barChart.refresh();
      }
    }
    // show context menu if more than one item is selected
    widget.setMenu(null);
    if (selectedItemIds.length > 1)
      widget.setMenu(contextMenu);
  }

  public static final String COLORS_TAG = "threaddump.thread.states_pie";
}
