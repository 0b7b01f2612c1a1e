/*
 * Shows a value set model in a viewer, with toolbar radio buttons for the graph type and a
 * right-click menu that exports the data to HTML, CSV, Excel or XML. init binds the model to the
 * viewer and registers this widget as the model's listener. The model's callbacks then build the
 * context menu once data exists and rebuild it when the columns or the graph type change. The
 * toolbar actions write the chosen graph type back to the model, and dispose detaches both the
 * listener and the viewer from the model.
 */
package com.sap.jvm.profiling.ui.widgets.models.typed;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.graph.ValueSetUtils;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.profiling.presentation.typed.TypedValueSetModel;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.viewer.models.SWTValueSetModelViewer;
import com.sap.jvm.profiling.viewer.OSThemeSpec;
import com.sap.jvm.profiling.viewer.graph.ValueSetGraphType;
import com.sap.jvm.profiling.viewer.graph.ValueSetModel;
import com.sap.jvm.profiling.viewer.graph.ValueSetModelListener;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

public class SWTValueSetModelWidget extends SWTColumnModelWidgetBase implements ValueSetModelListener {
  
  /**
   * Fills the whole widget; disposing it also disposes this widget.
   */
  private final SWTValueSetModelViewer viewer;
  private final OSThemeSpec osTheme;
  private final String title;
  
  /**
   * Null until init; dispose checks for null so a widget that was never initialised can still be
   * disposed.
   */
  private TypedValueSetModel model;
  
  /**
   * Non-null only while a context menu is attached; removeContextMenu resets it to null so that
   * createContextMenu can build a fresh one.
   */
  private MenuManager menuManager;
  private IMenuListener menuListener;

  /**
   * Radio actions created in addToToolBarEnd; when run, they set graph type tag 0, 1 or 2 on the
   * model.
   */
  private Action asPieGraphItem;
  private Action asPercentageGraphItem;
  private Action asValueGraphItem;
  
  /**
   * Created in createActions; each opens an export dialog built from the current model when it
   * runs.
   */
  private Action exportToHTML;
  private Action exportToCSV;
  private Action exportToExcel;
  private Action exportToXml;
  
  /**
   * Builds the viewer as a child laid out to fill the widget, and ties the widget's lifetime to
   * the viewer's.
   */
  public SWTValueSetModelWidget(final Composite parent, final int flags, final OSThemeSpec osTheme, final String title) {
    super(parent, flags);
    setBackground(parent.getBackground());
    
    this.osTheme = osTheme;
    this.title = title;
    this.viewer = new SWTValueSetModelViewer(this, SWT.NONE);
    this.viewer.setLayoutData(new GridData(GridData.FILL_BOTH));
    this.viewer.addDisposeListener(new DisposeListener() {
      
      public void widgetDisposed(DisposeEvent e) {
        // Closing the viewer on its own thus also disposes this widget and runs its model cleanup.
        if (!isDisposed()) {
          dispose();
        }
      }
    });
  }
  
  /**
   * Requires a non-null initModel. The listener is added before the model is handed to the base
   * class and bound to the viewer, so callbacks raised during that binding reach this widget.
   * viewer.init runs last, once the model knows its viewer and theme.
   */
  public void init(final TypedValueSetModel initModel, final RendererThemeSpec spec, final CancelListener cl) {
    setCancelListener(cl);
    
    model = initModel;
    model.addListener(this);

    super.init(initModel);
    initModel.setViewer(viewer, spec);
    viewer.init(model);
  }
  
  @Override
  public void dispose() {
    removeContextMenu();
    // Detaching from the model before super.dispose stops later model events from reaching this
    // widget.
    if (model != null) {
      model.removeListener(this);
      model.removeViewer();
    }
    super.dispose();
  }
  
  /**
   * Does nothing when no menu exists, so it can run before every rebuild and again on dispose.
   */
  private void removeContextMenu() {
    if (menuManager != null) {
      menuManager.removeMenuListener(menuListener);
      menuManager.removeAll();
      menuManager.dispose();
      menuManager = null;
    }
  }
  
  private void createContextMenu() {
    // Callers remove the old menu first. With assertions on, the assert flags a double create;
    // without them, the if keeps the existing manager.
    assert (menuManager == null);
    if (menuManager == null) {
      menuManager = new MenuManager("#PopupMenu");
      // The menu is emptied before each showing and refilled by the listener below, so its entries
      // reflect the current state every time it opens.
      menuManager.setRemoveAllWhenShown(true);
      menuListener = new IMenuListener() {
        
        public void menuAboutToShow(IMenuManager manager) {
          fillInContextMenu(manager);
        }
      };
      menuManager.addMenuListener(menuListener);
    }
    final Menu menu = menuManager.createContextMenu(viewer);
    viewer.setMenu(menu);
  }
  
  @Override
  protected final void createActions() {
    // The export actions read model only when they run, not when they are created.
    super.createActions();
    
    exportToHTML =  new Action(I18n._s("HTML")) {
      @Override
      public void run() {
        final HTMLExportDialog dialog =
          new HTMLExportDialog(getShell(), ValueSetUtils.getHTMLExporter(model, osTheme), SWTValueSetModelWidget.this.title);
        dialog.open();
      }
    };
    
    exportToCSV =  new Action(I18n._s("CSV")) {
      @Override
      public void run() {
        final CSVExportDialog dialog =
          new CSVExportDialog(getShell(), ValueSetUtils.getCSVExporter(model));
        dialog.open();
      }
    };
    
    exportToExcel = new Action(I18n._s("Excel")) {
      @Override
      public void run() {
        final ExcelExportDialog dialog =
            new ExcelExportDialog(getShell(), model.getTitle(), ValueSetUtils.getExcelExporter(model), false);
        dialog.open();
      }
    };
    
    exportToXml = new Action(I18n._s("XML")) {
      @Override
      public void run() {
        final XmlExportDialog dialog =
          new XmlExportDialog(getShell(), ValueSetUtils.getXmlExporter(model));
        dialog.open();
      }
    };
  }
  
  private void fillInContextMenu(final IMenuManager manager) {
    // Base class entries come first, then a separator and an export group holding an Export To
    // submenu; the four export actions are re-enabled on every showing.
    addToContextMenu(manager);
    manager.add(new Separator());
    manager.add(new GroupMarker("group.export"));
    
    MenuManager m = new MenuManager(I18n._ts(I18n.TextType.XMEN, "Export To"));
    manager.appendToGroup("group.export", m);
    exportToHTML.setEnabled(true);
    m.add(exportToHTML);
    exportToCSV.setEnabled(true);
    m.add(exportToCSV);
    exportToExcel.setEnabled(true);
    m.add(exportToExcel);
    exportToXml.setEnabled(true);
    m.add(exportToXml);
  }
  
  @Override
  protected void addToToolBarEnd(final ToolBarManager toolBarMgr) {
    super.addToToolBarEnd(toolBarMgr);
    
    toolBarMgr.add(new Separator());
    // graph type tags: 0 = pie chart, 1 = percentage bar chart, 2 = value bar chart
    asPieGraphItem = new Action(I18n._s("Show As Pie Chart"), IAction.AS_RADIO_BUTTON) {
      @Override
      public void run() {
        model.setGraphType(new ValueSetGraphType(0));
      }
    };
    asPieGraphItem.setImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("decorators/pie_chart.gif"));
    toolBarMgr.add(asPieGraphItem);
    asPercentageGraphItem = new Action(I18n._s("Show As Percentage Bar Chart"), IAction.AS_RADIO_BUTTON) {
      @Override
      public void run() {
        model.setGraphType(new ValueSetGraphType(1));
      }
    };
    asPercentageGraphItem.setImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("decorators/perc_bar_chart.gif"));
    toolBarMgr.add(asPercentageGraphItem);
    asValueGraphItem = new Action(I18n._s("Show As Bar Chart"), IAction.AS_RADIO_BUTTON) {
      @Override
      public void run() {
        model.setGraphType(new ValueSetGraphType(2));
      }
    };
    asValueGraphItem.setImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("decorators/bar_chart.gif"));
    toolBarMgr.add(asValueGraphItem);
    // Sets the initial check state from the model, so model must already be set when the toolbar
    // is built.
    updateGraphTypeButtons(model.getGraphType());
  }
  
  private void updateGraphTypeButtons(final ValueSetGraphType type) {
    // Reads the tag from the model's current graph type and checks the matching action: for tag 1
    // only the percentage bar action is checked, and a tag outside 0 to 2 leaves all three
    // unchecked.
    final int tag = model.getGraphType().getType();
    asPieGraphItem.setChecked(tag == 0);
    asPercentageGraphItem.setChecked(tag == 1);
    asValueGraphItem.setChecked(tag == 2);
  }
  
  
  // Interface implementation ValueSetModelListener
  
  public void dataCreated(final ValueSetModel dummy, final Exception exception) {
    // On failure the cancel listener is notified and no context menu is built; on success the
    // viewer becomes the content and the menu is attached.
    if (exception != null) {
      notifyCancel();
      return;
    }
    contentCreated(viewer);
    createContextMenu();
  }
  
  public void columnsChanged(final ValueSetModel dummy) {
    // Rebuilds the menu so that it matches the new columns.
    removeContextMenu();
    createContextMenu();
  }
  
  public void selectedRowsChanged(final ValueSetModel dummy, final int[] selectedRows) {
    // nothing to do
  }
  
  public void graphTypeChanged(final ValueSetModel dummy, final ValueSetGraphType type) {
    // Rebuilds the menu and re-syncs the radio buttons, so a graph type set elsewhere also shows
    // in the toolbar.
    removeContextMenu();
    updateGraphTypeButtons(type);
    createContextMenu();
  }
  
  @Override
  protected ProviderEntry[] getSelectedEntries(int column) {
    // No entries are reported as selected for any column.
    return new ProviderEntry[0];
  }
  
  @Override
  protected boolean isSingleSelected() {
    // Reports that no single row is selected.
    return false;
  }
}
