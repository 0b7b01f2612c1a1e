/*
 * Hosts an SWT time-series viewer inside this composite and links it to a TypedTimeSeriesModel,
 * with toolbar actions for graph visibility, x-axis time mode, detailed values and zoom, and a
 * context menu holding a monitoring-board entry and an export submenu. The constructor only
 * creates the viewer; init attaches the model and the viewer to each other, and the model then
 * reports back through dataCreated, which either cancels or marks the content as created and only
 * then installs the context menu. The graph drop-down items, the visibility dialog and the model's
 * visibility set are kept in step through graphMenuItems. Disposal runs both ways: disposing the
 * viewer disposes the widget, and disposing the widget releases the menu, the model listener and
 * the model's viewer.
 */
package com.sap.jvm.profiling.ui.widgets.models.typed;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.graph.TimeSeriesUtils;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.util.GeneralTimeSeries;
import com.sap.jvm.profiling.ui.graph.LineGraphAnnotationsImageFactory;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphAnnotation;
import com.sap.jvm.profiling.ui.graph.renderer.Image;
import com.sap.jvm.profiling.ui.graph.renderer.Renderer;
import com.sap.jvm.profiling.ui.graph.swt.renderer.Util;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.viewer.models.SWTTimeSeriesModelViewer;
import com.sap.jvm.profiling.ui.widgets.dialogs.GraphVisibilityDialog;
import com.sap.jvm.profiling.ui.widgets.dialogs.MonitoringBoardDialog;
import com.sap.jvm.profiling.ui.widgets.dialogs.MonitoringBoardDialogContentHandler;
import com.sap.jvm.profiling.viewer.OSThemeSpec;
import com.sap.jvm.profiling.viewer.series.TimeSeriesModel;
import com.sap.jvm.profiling.viewer.series.TimeSeriesModelListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * A widget that displays a {@link TypedTimeSeriesModel}.
 */
public class SWTTimeSeriesModelWidget extends SWTModelWidgetBase implements TimeSeriesModelListener
{
  /** the viewer */
  protected final SWTTimeSeriesModelViewer viewer;
  /** the title of the visualization */
  private final String title;
  /** the model */
  private TypedTimeSeriesModel model;

  // structures for context menu
  /** the context menu manager */
  private MenuManager menuManager;
  /** the context menu listener */
  private IMenuListener menuListener;
  /** the items of the graph visibility menu */
  private MenuItem[] graphMenuItems;

  // toolbar commons
  /** action toggling the detailed value bar */
  private Action detailed;
  /** action zoom in */
  private Action zoomIn;
  /** action zoom out */
  private Action zoomOut;
  /** action reset zoom */
  private Action zoomReset;
  /** action undo zoom */
  private Action undoZoom;
  /** the action to switch between absolute and relative time representations */
  private Action xAxisAction;

  /** action export to HTML */
  private Action exportToHtml;
  /** action export to CSV */
  private Action exportToCSV;
  /** action export to XML */
  private Action exportToXml;
  /** action export to Excel */
  private Action exportToExcel;
  /** action to show the monitoring board */
  private Action showMonitoringBoard;

  /** the annotations image factory */
  private LineGraphAnnotationsImageFactory annotationImgFactory;
  
  /**
   * constructs the SWTTimeSeriesModelWidget. The constructor doesn't add any content to the visualization.
   * {@link #init(TypedTimeSeriesModel, RendererThemeSpec, CancelListener)} must be called to set the data.
   * 
   * @param parent the parent {@link Composite}
   * @param style the SWT style
   * @param osTheme the OS theme (currently unused)
   * @param title the title of this SWT visualization
   */
  public SWTTimeSeriesModelWidget(final Composite parent, final int style, final OSThemeSpec osTheme, final String title) {
    super(parent, style);
    this.title = title;
    // Annotation images are chosen by the annotation's data when that data is a String, which
    // serves both as the image key and as the icon path passed to ProfilingIconsPlugin. Any other
    // data, or none, yields null for both key and image. The same factory goes to the viewer and
    // to the HTML exporter, so exported graphs use the same annotation icons.
    annotationImgFactory = new LineGraphAnnotationsImageFactory() {
      
      @Override
      public String provideImageKey(LineGraphAnnotation annotation, Renderer parent) {
        if (annotation.getData() != null && annotation.getData() instanceof String) {
          return (String) annotation.getData();
        } else {
          return null;
        }
      }
      
      @Override
      public Image provideImage(LineGraphAnnotation annotation, Renderer parent) {
        if (annotation.getData() != null && annotation.getData() instanceof String) {
          return Util.getImage(ProfilingIconsPlugin.getImage((String) annotation.getData()));
        } else {
          return null;
        }
      }
    };
    // The viewer is a child of this composite and takes all of its space through
    // GridData.FILL_BOTH.
    viewer = new SWTTimeSeriesModelViewer(this, annotationImgFactory, SWT.NONE);
    viewer.setLayoutData(new GridData(GridData.FILL_BOTH));
    // When the viewer is disposed first, this listener disposes the widget too; the isDisposed
    // guard prevents a second dispose when the widget's own disposal is what disposed the viewer.
    viewer.addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent e) {
        if (!isDisposed()) {
          // the viewer was disposed on its own, so dispose this widget as well
          SWTTimeSeriesModelWidget.this.dispose();
        }
      }
    });

  }


  /**
   * Initializes the widget/visualization. The visualization will be filled with contents.
   * 
   * @param m the model to be used
   * @param spec the renderer theme
   * @param cancelListener the cancel listener
   */
  public void init(final TypedTimeSeriesModel m, final RendererThemeSpec spec, CancelListener cancelListener) {
    // The widget registers as listener before the viewer is initialized, so a dataCreated callback
    // that follows viewer.init reaches it. m must not be null, and its resource name supplies the
    // session the viewer is initialized with.
    setCancelListener(cancelListener);
    model = m;
    model.addListener(this);
    m.setViewer(viewer, spec);
    viewer.init(model, m.getResourceName().getSession());
  }

  @Override
  public void dispose() {
    // The context menu is released first, then the widget stops listening and the model drops its
    // viewer, and only then are the SWT controls disposed. The null check covers a widget whose
    // init was never called.
    removeContextMenu();
    if (model != null) {
      model.removeListener(this);
      model.removeViewer();
    }
    super.dispose();
  }

  /**
   * Removes the menu manager of the context menu
   */
  private void removeContextMenu() {
    // The null check and the reset to null make repeated calls a no-op.
    if (menuManager != null) {
      menuManager.removeMenuListener(menuListener);
      menuManager.removeAll();
      menuManager.dispose();
      menuManager = null;
    }
  }

  /**
   * creates the menu manager for the context menu
   */
  private void createContextMenu() {
    // Expected to run once, after a successful dataCreated. Remove-all-when-shown empties the menu
    // before each showing and the listener refills it through fillInContextMenu, so its entries
    // reflect the current model and viewer state every time.
    assert (menuManager == null);
    if (menuManager == null) {
      menuManager = new MenuManager("#PopupMenu");
      menuManager.setRemoveAllWhenShown(true);
      menuListener = new IMenuListener() {
        public void menuAboutToShow(IMenuManager manager) {
          fillInContextMenu(manager);
        }
      };
      menuManager.addMenuListener(menuListener);
    }
    // The SWT menu is attached to the viewer control, so the context menu appears over the graph
    // area.
    Menu menu = menuManager.createContextMenu(viewer);
    viewer.setMenu(menu);
  }
  
  @Override
  protected final void createActions() {
    // Clicking the button itself opens the visibility dialog and then syncs the check marks of the
    // drop-down items with whatever the dialog changed in the model.
    Action addRemoveGraphs = new Action(I18n._ts(I18n.TextType.XTOL, "Add and Remove Graphs"), Action.AS_DROP_DOWN_MENU) {
      @Override
      public void run() {
        GraphVisibilityDialog.open(getShell(), model);
        updateVisibilityMenu();
      }
    };
    addRemoveGraphs.setImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("views/graph.gif"));
    // The drop-down menu is built on the first request and cached; while it stays undisposed later
    // calls return it unchanged, and its check states are kept current by updateVisibilityMenu
    // rather than by rebuilding. getMenu(Menu) returns null, so the action offers no cascading
    // submenu.
    addRemoveGraphs.setMenuCreator(new IMenuCreator() {
      Menu          graphMenu = null;

      public Menu getMenu(Menu parent) {
        return null;
      }

      public Menu getMenu(Control parent) {
        if (graphMenu == null || graphMenu.isDisposed()) {
          graphMenu = new Menu(parent);
        } else {
          return graphMenu;
        }
        // With no tags null is returned and no drop-down is shown.
        String[] tags = model.getTags();
        if (tags.length == 0) {
          return null;
        }

        HashSet<String> enabledNames = new HashSet<String>(Arrays.asList(model.getVisibilitySet()));
        graphMenuItems = new MenuItem[tags.length];
        // A separator goes between consecutive tags whose group names differ and never before the
        // first one; for groups A, A, B it sits between the second and third items. A group that
        // reappears after another group starts a second section.
        String lastGroup = null;
        for (int i = 0; i < tags.length; i++) {
          final String tag = tags[i];
          final String group = model.getGroupNameOfTag(tag);
          
          if (lastGroup != null && !lastGroup.equals(group)) {
            new MenuItem(graphMenu, SWT.SEPARATOR);
          }
          lastGroup = group;
          
          // Each item stores its tag as data, is checked when the tag is in the current visibility
          // set, and is greyed out when the model reports the tag as empty. Any check change
          // rebuilds the whole visibility set from all items.
          graphMenuItems[i] = new MenuItem(graphMenu, SWT.CHECK);
          graphMenuItems[i].setText(model.getNameOfTag(tag));
          graphMenuItems[i].setData(tag);
          graphMenuItems[i].setSelection(enabledNames.contains(tag));
          graphMenuItems[i].setEnabled(!model.isEmpty(tag));

          graphMenuItems[i].addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
              updateGraphVisibility();
            }
          });
        }
        return graphMenu;
      }

      public void dispose() {
        if (graphMenu != null) {
          graphMenu.dispose();
          graphMenu = null;
        }
      }
    });
    mainToolMgr.add(addRemoveGraphs);   
    // HTML export uses a fresh OSThemeSpec and the widget's annotation factory so annotation icons
    // appear in the export; the CSV, XML and Excel exporters receive only the model.
    exportToHtml = new Action(I18n._s("HTML")) {
      @Override
      public void run() {
        final HTMLExportDialog dialog =
 new HTMLExportDialog(getShell(), 
            TimeSeriesUtils.getHTMLExporter(model,
                new OSThemeSpec(),
                annotationImgFactory),
            model.getTitle(), false, false, "TIMESERIES"); //$NON-NLS-1$
        dialog.open();
      }
    };
    exportToCSV = new Action(I18n._s("CSV")) {
      @Override
      public void run() {
        final CSVExportDialog dialog =
            new CSVExportDialog(getShell(), TimeSeriesUtils.getCSVExporter(model));
        dialog.open();
      }
    };
    exportToXml = new Action(I18n._s("XML")) {
      @Override
      public void run() {
        final XmlExportDialog dialog =
            new XmlExportDialog(getShell(), TimeSeriesUtils.getXmlExporter(model));
        dialog.open();
      }
    };
    exportToExcel = new Action(I18n._s("Excel")) {
      @Override public void run() {
        final ExcelExportDialog dialog =
          new ExcelExportDialog(getShell(),
                                model.getTitle(),
                                TimeSeriesUtils.getExcelExporter(model), false);
        dialog.open();
      }
    };

    showMonitoringBoard = new Action(I18n._s("Show Monitoring Information")) {
      @Override public void run() {
        long from;
        long to;
        // The interval defaults to the single point at the value bar and is replaced by the
        // model's selection when one exists.
        from = viewer.getValueBarPosition();
        to   = from;
        
        ResourceName name = model.getResourceName();
        Snapshot snapshot = SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(name);
        if (model.hasSelection()) {
          from  = model.getSelectedStartTimeStamp();
          to = model.getSelectedEndTimeStamp();
        }
        // Both ends are divided by 1000 with integer division, which truncates, and shifted by the
        // session start time in milliseconds; a value bar at 2,500,000 with a start of 1,000,000
        // gives 1,002,500 for from and to.
        long offset = name.getSession().getSystemInfo().getStartTimeMillis();
        MonitoringBoardDialogContentHandler handler =
            getBoardContentHandler(from / 1000 + offset, to / 1000 + offset, snapshot);
        if (handler != null) {
          MonitoringBoardDialog.openDialog(SWTTimeSeriesModelWidget.this.getShell(), handler);
        }
      }
    };
    showMonitoringBoard.setImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("vm_monitor/sys_info.png"));
  }
  
  /**
   * Returns the content handler for a monitoring board
   * 
   * @param from - the start timestamp of the selected interval
   * @param to - the end timestamp of the selected interval
   * @param snapshot - the snapshot where the visualization depicts the data from
   */
  protected MonitoringBoardDialogContentHandler getBoardContentHandler( long from, 
                                                                        long to, 
                                                                        Snapshot snapshot)
  {
    // Returns null here, so the monitoring-board action opens nothing unless a subclass overrides
    // this. The interval arrives already shifted by the session start time.
    return null;
  }

  /**
   * update the visibility of the graphs according to given set
   */
  private void updateGraphVisibility() {
    // The new set lists the checked tags in menu order and replaces the model's visibility set as
    // a whole; an empty array is passed when nothing is checked.
    ArrayList<String> newSet = new ArrayList<String>();
    for (MenuItem item : graphMenuItems) {
      if (item!=null) {
        if (item.getSelection()) {
          newSet.add( (String) item.getData());
        }       
      }
    }
    model.setVisibility(newSet.toArray(new String[newSet.size()]));
  }

  /**
   * update the visibility menu that represents selection of visible graphs
   * according to given visibility set
   */
  private void updateVisibilityMenu() {
    // There is nothing to sync before the drop-down menu has been built once. Every item is
    // cleared first, then each visible tag checks the first item carrying that tag; tags without
    // an item are ignored.
    if (graphMenuItems == null) {
      return;
    }
    for (MenuItem item : graphMenuItems) {
      item.setSelection(false);
    }
    String[] visibles = model.getVisibilitySet();
    for (String visible : visibles) {
      if (visible != null) {
        for (MenuItem item : graphMenuItems) {
          if (item != null && item.getData() != null && visible.equals(item.getData())) {
            item.setSelection(true);
            break;
          }
        }
      }
    }
  }

  /**
   * fills in the context menu
   * 
   * @param manager the menu manager inserting entries
   */
  private void fillInContextMenu(IMenuManager manager) {
    // Runs on every showing because the manager removes all entries first. The base class's
    // entries come first, then the monitoring-board group and the export group, each behind a
    // separator.
    addToContextMenu(manager);
    manager.add(new Separator());
    manager.add(new GroupMarker("group.monitoring_board"));
    GeneralTimeSeries generalTimeSeries = model.getGeneralTimeSeries();
    // The monitoring entry is added only when the general time series has at least one board, and
    // it is enabled only with a selection or a value bar, the two sources of the interval the
    // action reads.
    if (generalTimeSeries != null && generalTimeSeries.getNrOfBoards() > 0) {
      showMonitoringBoard.setEnabled(model.hasSelection() || viewer.hasValueBar());
      manager.add(showMonitoringBoard);
    }
    manager.add(new Separator());
    manager.add(new GroupMarker("group.export"));
    // export menu
    final MenuManager exportMenu =
        new MenuManager(I18n._ts(I18n.TextType.XMEN, "Export To"));
    // The submenu is placed into the export group by name, so the marker must be added before this
    // line; a new submenu is built on each showing.
    manager.appendToGroup("group.export", exportMenu);
    
    // Each export action is enabled again every time the menu is filled.
    exportToHtml.setEnabled(true);
    exportMenu.add(exportToHtml);

    exportToCSV.setEnabled(true);
    exportMenu.add(exportToCSV);

    exportToExcel.setEnabled(true);
    exportMenu.add(exportToExcel);

    exportToXml.setEnabled(true);
    exportMenu.add(exportToXml);
  }

  @Override
  protected void addToToolBarStart(final ToolBarManager toolBarMgr) {
    // The check box starts in the viewer's current detailed-value state and passes each toggle
    // straight to the viewer.
    detailed = new Action(I18n._s("Show detailed values"), Action.AS_CHECK_BOX) {
      @Override
      public void run() {
        viewer.setDetailedValueBar(isChecked());
      }
    };
    detailed.setImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("navigation/detailed_values.png"));
    detailed.setChecked(viewer.hasDetailedValueBar());
    toolBarMgr.add(detailed);

    // Unlike the graph menu, this menu is disposed and rebuilt on every request, so its radio
    // items mirror the viewer's current mode. Absolute time sets offset 0 with absolute on;
    // relative time sets offset 0 with absolute off; relative from zero sets the negated minimum
    // x. With minX 3000 the offset is -3000, so the first sample sits at 0. If minX is 0 that
    // mode's offset is also 0, and the menu then shows plain relative time as checked.
    final IMenuCreator xAxisMenuCreator = new IMenuCreator() {
      Menu axisMenu = null;

      public Menu getMenu(Menu parent) {
        return null;
      }
      public Menu getMenu(Control parent) {
        if (axisMenu != null && !axisMenu.isDisposed()) {
          axisMenu.dispose();
        }
        axisMenu = new Menu(parent);
        MenuItem mItem = new MenuItem(axisMenu, SWT.RADIO);
        mItem.setText(I18n._s("Absolute time"));
        mItem.setImage(ProfilingIconsPlugin.getImage("decorators/time_absolute.png"));
        mItem.setSelection(viewer.isShowingAbsoluteTime());
        mItem.addSelectionListener(new SelectionAdapter() {
          @Override public void widgetSelected(SelectionEvent e) {
            // SWT radio items also fire for the item being deselected, so only the newly selected
            // one changes the viewer; the toolbar icon is switched to match.
            if (((MenuItem)e.getSource()).getSelection()) {
              viewer.setXOffset(0L, true);
              xAxisAction.setImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("decorators/time_absolute.png"));
            }
          }
        });

        mItem = new MenuItem(axisMenu, SWT.RADIO);
        mItem.setText(I18n._s("Relative time"));
        mItem.setImage(ProfilingIconsPlugin.getImage("decorators/time_relative.png"));
        mItem.setSelection(!viewer.isShowingAbsoluteTime() && viewer.getXOffset() == 0L);
        mItem.addSelectionListener(new SelectionAdapter() {
          @Override public void widgetSelected(SelectionEvent e) {
            if (((MenuItem)e.getSource()).getSelection()) {
              viewer.setXOffset(0L, false);
              xAxisAction.setImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("decorators/time_relative.png"));
            }
          }
        });

        mItem = new MenuItem(axisMenu, SWT.RADIO);
        mItem.setText(I18n._s("Relative time starting with 0"));
        mItem.setImage(ProfilingIconsPlugin.getImage("decorators/time_relative.png"));
        mItem.setSelection(!viewer.isShowingAbsoluteTime() && viewer.getXOffset() != 0L);
        mItem.addSelectionListener(new SelectionAdapter() {
          @Override public void widgetSelected(SelectionEvent e) {
            if (((MenuItem)e.getSource()).getSelection()) {
              viewer.setXOffset(-model.getMinX(), false);
              xAxisAction.setImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("decorators/time_relative.png"));
            }
          }
        });

        return axisMenu;
      }
      public void dispose() {
        if (axisMenu != null) {
          axisMenu.dispose();
          axisMenu = null;
        }
      }
    };
    // The menu's x position assumes each tool item added so far is 24 pixels wide and is fixed
    // when the action is created; with two earlier items the menu opens 48 pixels from the
    // toolbar's left edge.
    final int toolBarItemsBefore = toolBarMgr.getSize();
    final int position = toolBarItemsBefore * 24;
    xAxisAction = new Action(I18n._ts(I18n.TextType.XTOL, "X-Axis"), Action.AS_DROP_DOWN_MENU) {
      @Override public void run() {
        // Pressing the button body rather than its arrow pops the same menu just below the
        // toolbar, with the point converted to display coordinates.
        Control control = toolBarMgr.getControl();
        Menu   menu     = xAxisMenuCreator.getMenu(control);
        menu.setLocation(control.toDisplay(position, control.getSize().y));
        menu.setVisible(true);
      }
    };
    // The initial icon follows the viewer's mode; both relative modes share one icon.
    xAxisAction.setImageDescriptor(ProfilingIconsPlugin.getImageDescriptor(viewer.isShowingAbsoluteTime() ? "decorators/time_absolute.png" : "decorators/time_relative.png"));
    xAxisAction.setMenuCreator(xAxisMenuCreator);
    toolBarMgr.add(xAxisAction);

  }

  @Override
  protected void addToToolBarEnd(final ToolBarManager toolBarMgr) {
    // The base class's end items come first, then a separator and the zoom group.
    super.addToToolBarEnd(toolBarMgr);
    
    toolBarMgr.add(new Separator());
    zoomIn = new Action(I18n._s("Zoom In"), Action.AS_PUSH_BUTTON) {
      @Override
      public void run() {
        viewer.zoomIn();
      }
    };
    zoomIn.setImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("navigation/zoom_in.gif"));
    zoomIn.setDisabledImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("navigation/zoom_in_disabled.gif"));
    toolBarMgr.add(zoomIn);
    
    zoomOut = new Action(I18n._s("Zoom Out"), Action.AS_PUSH_BUTTON) {
      @Override
      public void run() {
        viewer.zoomOut();
      }
    };
    zoomOut.setImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("navigation/zoom_out.gif"));
    zoomOut.setDisabledImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("navigation/zoom_out_disabled.gif"));
    toolBarMgr.add(zoomOut);
    
    zoomReset = new Action(I18n._s("Reset Zoom"), Action.AS_PUSH_BUTTON) {
      @Override
      public void run() {
        viewer.zoomReset();
      }
    };
    zoomReset.setImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("navigation/zoom_fit.gif"));
    toolBarMgr.add(zoomReset);

    undoZoom = new Action(I18n._s("Undo"), Action.AS_PUSH_BUTTON) {
      @Override
      public void run() {
        viewer.undo();
      }
    };
    undoZoom.setImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("navigation/undo.gif"));
    undoZoom.setDisabledImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("navigation/undo_disabled.gif"));
    toolBarMgr.add(undoZoom);

    // The viewer receives zoom in, zoom out and undo; reset is not handed over, and only those
    // three actions have disabled icons.
    viewer.registerZoomActions(zoomIn, zoomOut, undoZoom);
  }

  
  // model listener callback methods
  public void dataCreated(final TimeSeriesModel dummyModel, final Exception exception) {
    // A failed data creation cancels the visualization; success registers the viewer as the
    // created content and only then installs the context menu, so no context menu exists before
    // data arrives.
    if (exception != null) {
      notifyCancel();
    } else {
      contentCreated(viewer);
      createContextMenu();
    }
  }

  /**
   * @return the title of this visualization
   */
  public final String getTitle() {
    // Fixed at construction and separate from the model's title, which the HTML and Excel export
    // dialogs use.
    return title;
  }

  // not needed
  public void areasChanged(final TimeSeriesModel dummyModel) {
  }
  /**
   * Selection and visible-range changes need no handling here; the monitoring action and the
   * context menu read the selection from the model when they run.
   */
  public void selectionChanged(TimeSeriesModel dummyModel, boolean hasSelection, long startTimeStamp, long endTimeStamp) {
  }

  public void visibleRangeChanged(TimeSeriesModel model, long startTimeStamp, long endTimeStamp) {
  }
}
