/*
 * Shows a TypedTreeModel in an SWTTreeModelViewer and surrounds it with toolbar buttons, a context
 * menu of copy, export, summary and combine actions, background expansion, search iteration and a
 * file drag source. Callers construct the widget, then call init, which registers the widget as a
 * model listener and binds the model to the viewer. The context menu and drag source are built
 * only when the model reports, through rootsCreated, that its roots exist without an exception.
 * The actions read the shared model field when they run, so they act on the model that init set,
 * and dispose detaches the widget from that model again.
 */
package com.sap.jvm.profiling.ui.widgets.models.typed;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.tree.TreeUtils;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.viewer.models.SWTHighlightSpec;
import com.sap.jvm.profiling.ui.viewer.models.SWTLinkListener;
import com.sap.jvm.profiling.ui.viewer.models.SWTTreeModelViewer;
import com.sap.jvm.profiling.ui.widgets.dialogs.TypedTreeModelSummaryDialog;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.OSThemeSpec;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.tree.TreeModel;
import com.sap.jvm.profiling.viewer.tree.TreeModelBackwardIterator;
import com.sap.jvm.profiling.viewer.tree.TreeModelExpander;
import com.sap.jvm.profiling.viewer.tree.TreeModelForwardIterator;
import com.sap.jvm.profiling.viewer.tree.TreeModelItem;
import com.sap.jvm.profiling.viewer.tree.TreeModelListener;
import com.sap.jvm.util.threads.ThreadRunner;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;

public class SWTTreeModelWidget extends SWTSearchableModelWidgetBase implements TreeModelListener {

  /**
   * Child of this composite; the dispose listener added in the constructor ties this widget's
   * lifetime to it.
   */
  private final SWTTreeModelViewer viewer;
  /**
   * Null until init runs, so dispose, the actions and the listener callbacks all assume init was
   * called first.
   */
  private TypedTreeModel model;
  private final OSThemeSpec osTheme;
  private final String title;

  private Action combineItemsAction;

  private Action exportSelectedToHTML;
  private Action exportAllToHTML;

  private Action exportSelectedToCSV;
  private Action exportAllToCSV;

  private Action exportSelectedToExcel;
  private Action exportAllToExcel;

  private Action exportSelectedToXml;
  private Action exportAllToXml;

  private Action copyMainToClipboard;
  private Action copyValuesToClipboard;
  private Action copyToClipboard;
  private Action summarize;
  private Action summarizeAll;

  private MenuManager menuManager;
  private IMenuListener menuListener;

  /**
   * Non-null while a TreeModelExpander run is in progress; expandSelected uses it to decide
   * between starting and stopping an expansion.
   */
  private TreeModelExpander expander;
  /**
   * Read inside a runnable that a background thread hands to syncExec and cleared by dispose; the
   * null check there skips the icon reset once the widget is gone.
   */
  private volatile Action expandItem;
  /**
   * Becomes true at the end of a successful rootsCreated, after the context menu and drag source
   * exist.
   */
  protected volatile boolean treeCreated;

  /**
   * Theme spec from init, handed to both summary dialogs.
   */
  private RendererThemeSpec spec;

  public SWTTreeModelWidget(final Composite parent, final int style, final OSThemeSpec osTheme,
      final String title) {
    super(parent, style);
    this.osTheme = osTheme;
    this.title = title;

    viewer = new SWTTreeModelViewer(this, style);
    viewer.setLayoutData(new GridData(GridData.FILL_BOTH));

    viewer.getTree().setHeaderVisible(true);
    viewer.getTree().setLinesVisible(true);

    // Disposing the inner viewer also disposes this widget; the isDisposed check avoids a second
    // dispose when this widget's own disposal is what disposed the viewer.
    viewer.addDisposeListener(new DisposeListener() {

      public void widgetDisposed(DisposeEvent e) {
        if (!isDisposed()) {
          dispose();
        }
      }

    });

  }

  protected final void addLinkListener(SWTLinkListener listener) {
    viewer.addLinkListener(listener);
  }

  /**
   * The cancel listener is set first because rootsCreated calls notifyCancel when root creation
   * fails, and the widget is registered as a listener before viewer.init so it is in place before
   * the viewer starts working with the model. The viewer's leading, ascent, descent and highlight
   * spec are all taken from the model's theme.
   */
  public void init(TypedTreeModel initModel, RendererThemeSpec initSpec, CancelListener cancelListener) {
    setCancelListener(cancelListener);
    model = initModel;
    model.addListener(this);
    spec = initSpec;
    super.init(initModel);
    initModel.setViewer(viewer, initSpec);
    viewer.setAdditionalLeading(initModel.getTheme().getAdditionalLeading());
    viewer.setAdditionalAscent(initModel.getTheme().getAdditionalAscent());
    viewer.setAdditionalDescent(initModel.getTheme().getAdditionalDescent());
    setHighlightSpec(initModel.getTheme().getHighlightSpec());
    viewer.init(model);
  }

  @Override
  public void dispose() {

    // The menu manager exists only after a successful rootsCreated, so it may still be null here;
    // its listener is removed before its items and the manager itself are disposed.
    if (menuManager != null) {
      menuManager.removeMenuListener(menuListener);
      menuManager.removeAll();
      menuManager.dispose();
    }
    model.removeListener(this);
    model.removeViewer();
    expandItem = null;
    super.dispose();
  }

  public final String getTitle() {
    return title;
  }

  public final Tree getTree() {
    return viewer.getTree();
  }

  public final TypedTreeModel getModel() {
    return model;
  }

  /**
   * Each action is created once and reads the model field when it runs. Every selection variant
   * passes true to its exporter factory and every "all" variant passes false; the selected-or-all
   * flag is the only difference between the two actions of a pair.
   */
  @Override
  protected final void createActions() {
    super.createActions();
    combineItemsAction = new Action(I18n._ts(I18n.TextType.XMIT, "Combine Selected Items"),
        ProfilingIconsPlugin.getImageDescriptor("views/method_statistic.gif")) {
      @Override
      public void run() {
        model.combineSelectedItems();
      }
    };

    exportSelectedToHTML = new Action(I18n._s("HTML")) {
      @Override
      public void run() {
        final HTMLExportDialog dialog = new HTMLExportDialog(getShell(), TreeUtils.getHTMLExporter(model, osTheme,
            true), title);
        dialog.open();
      }
    };

    exportAllToHTML = new Action(I18n._s("HTML")) {
      @Override
      public void run() {
        final HTMLExportDialog dialog = new HTMLExportDialog(getShell(), TreeUtils.getHTMLExporter(model, osTheme,
            false), title);
        dialog.open();
      }
    };

    exportSelectedToCSV = new Action(I18n._s("CSV")) {
      @Override
      public void run() {
        final CSVExportDialog dialog = new CSVExportDialog(getShell(), TreeUtils.getCSVExporter(model, true));
        dialog.open();
      }
    };

    exportAllToCSV = new Action(I18n._s("CSV")) {
      @Override
      public void run() {
        final CSVExportDialog dialog = new CSVExportDialog(getShell(), TreeUtils.getCSVExporter(model, false));
        dialog.open();
      }
    };

    exportSelectedToExcel = new Action(I18n._s("Excel")) {
      @Override
      public void run() {
        final ExcelExportDialog dialog = new ExcelExportDialog(getShell(), model.getTitle(),
            TreeUtils.getExcelExporter(model, true), true);
        dialog.open();
      }
    };

    exportAllToExcel = new Action(I18n._s("Excel")) {
      @Override
      public void run() {
        final ExcelExportDialog dialog = new ExcelExportDialog(getShell(), model.getTitle(),
            TreeUtils.getExcelExporter(model, false), true);
        dialog.open();
      }
    };

    exportSelectedToXml = new Action(I18n._s("XML")) {
      @Override
      public void run() {
        final XmlExportDialog dialog = new XmlExportDialog(getShell(), model.getXmlExporter(true));
        dialog.open();
      }
    };

    exportAllToXml = new Action(I18n._s("XML")) {
      @Override
      public void run() {
        final XmlExportDialog dialog = new XmlExportDialog(getShell(), model.getXmlExporter(false));
        dialog.open();
      }
    };

    copyMainToClipboard = new Action(I18n._ts(I18n.TextType.XMIT, "Copy Selected Main Entries")) {
      @Override
      public void run() {
        // While the search box has focus this action copies the search box text instead of the
        // tree selection.
        if (searchBoxHasFocus()) {
          copyTextInSearchBox();
          return;
        }
        // Only the model's search columns are copied; fillInContextMenu disables this action when
        // the spec returns null for them.
        int[] columns = model.getSpec().getSearchColumns();
        final String txt = TreeUtils.getSelectionAsText(model, columns, false, false);
        // An empty selection text leaves the clipboard unchanged.
        if (txt.length() == 0) {
          return;
        }

        // The Clipboard object is disposed right after setContents to release its native handle.
        final Clipboard clipboard = new Clipboard(getDisplay());
        clipboard.setContents(new String[] { txt }, new Transfer[] { TextTransfer.getInstance() });
        clipboard.dispose();
      }
    };

    copyValuesToClipboard = new Action(I18n._ts(I18n.TextType.XMIT, "Copy Selected As Values")) {
      @Override
      public void run() {
        // Copies the visible columns like copyToClipboard, but passes true as the third argument
        // of getSelectionAsText where copyToClipboard passes false.
        final int[] columns = TreeUtils.getVisibleColumns(model);
        final String txt = TreeUtils.getSelectionAsText(model, columns, true, true);
        if (txt.length() == 0) {
          return;
        }

        final Clipboard clipboard = new Clipboard(getDisplay());
        clipboard.setContents(new String[] { txt }, new Transfer[] { TextTransfer.getInstance() });
        clipboard.dispose();
      }
    };

    copyToClipboard = new Action(I18n._ts(I18n.TextType.XMIT, "Copy Selected As Displayed")) {
      @Override
      public void run() {
        final int[] columns = TreeUtils.getVisibleColumns(model);
        final String txt = TreeUtils.getSelectionAsText(model, columns, false, true);
        if (txt.length() == 0) {
          return;
        }

        final Clipboard clipboard = new Clipboard(getDisplay());
        clipboard.setContents(new String[] { txt }, new Transfer[] { TextTransfer.getInstance() });
        clipboard.dispose();

      }
    };
    // Bound to the standard copy command id, so the platform's copy key binding runs this action;
    // getCopyAction hands it out for that binding.
    copyToClipboard.setActionDefinitionId("org.eclipse.ui.edit.copy");

    summarize = new Action(I18n._ts(I18n.TextType.XMIT, "Show Summary For Selection..."),
        ProfilingIconsPlugin.getImageDescriptor("decorators/sum.gif")) {

      @Override
      public void run() {
        if (model != null) {
          // The final false asks for a summary of the selection; summarizeAll passes true instead.
          final TypedTreeModelSummaryDialog dlg = new TypedTreeModelSummaryDialog(getShell(), model, spec, false);
          dlg.open();
        }
      }
    };

    // Subclass hook, called only after every action above exists.
    addActions();
  }

  public IAction getCopyAction() {
    return copyToClipboard;
  }

  /**
   * Empty by default; subclasses override it to create extra actions once the built-in ones are
   * ready.
   */
  protected void addActions() {
  }

  /**
   * The manager is created once. setRemoveAllWhenShown, together with the listener, rebuilds every
   * item each time the menu opens, so enablement always reflects the selection at that moment.
   * Each call creates a new Menu from the same manager and attaches it to the tree.
   */
  private void createContextMenu() {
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

    Menu menu = menuManager.createContextMenu(viewer.getTree());
    viewer.getTree().setMenu(menu);
  }

  /**
   * Selection-based actions are enabled only when at least one item is selected, the export-all
   * actions are always enabled, and combining depends on the model. Each GroupMarker is added just
   * before appendToGroup so its submenu lands at that position in the menu.
   */
  private void fillInContextMenu(IMenuManager manager) {
    addToContextMenu(manager);
    manager.add(new Separator());

    // Computed once per menu opening and reused for every selection-dependent action below.
    boolean anythingSelected = model.getSelectedItems().length > 0;

    manager.add(new Separator());

    summarize.setEnabled(anythingSelected);
    manager.add(summarize);

    manager.add(new GroupMarker("group.copy.selected"));
    MenuManager copySelectedMenu = new MenuManager(I18n._ts(I18n.TextType.XMEN, "Copy"));
    manager.appendToGroup("group.copy.selected", copySelectedMenu);

    copyToClipboard.setEnabled(anythingSelected);
    copySelectedMenu.add(copyToClipboard);

    copyValuesToClipboard.setEnabled(anythingSelected);
    copySelectedMenu.add(copyValuesToClipboard);

    // Needs both a selection and non-null search columns, because copyMainToClipboard copies only
    // those columns.
    copyMainToClipboard.setEnabled(anythingSelected && model.getSpec().getSearchColumns() != null);
    copySelectedMenu.add(copyMainToClipboard);

    manager.add(new GroupMarker("group.export.selected"));
    MenuManager exportSelectedMenu = new MenuManager(I18n._ts(I18n.TextType.XMEN, "Export Selection To"));
    manager.appendToGroup("group.export.selected", exportSelectedMenu);

    exportSelectedToHTML.setEnabled(anythingSelected);
    exportSelectedMenu.add(exportSelectedToHTML);

    exportSelectedToCSV.setEnabled(anythingSelected);
    exportSelectedMenu.add(exportSelectedToCSV);

    exportSelectedToExcel.setEnabled(anythingSelected);
    exportSelectedMenu.add(exportSelectedToExcel);
    
    exportSelectedToXml.setEnabled(anythingSelected);
    exportSelectedMenu.add(exportSelectedToXml);

    manager.add(new GroupMarker("group.export"));
    MenuManager exportMenu = new MenuManager(I18n._ts(I18n.TextType.XMEN, "Export All To"));
    manager.appendToGroup("group.export", exportMenu);

    exportAllToHTML.setEnabled(true);
    exportMenu.add(exportAllToHTML);

    exportAllToCSV.setEnabled(true);
    exportMenu.add(exportAllToCSV);

    exportAllToExcel.setEnabled(true);
    exportMenu.add(exportAllToExcel);

    exportAllToXml.setEnabled(true);
    exportMenu.add(exportAllToXml);

    combineItemsAction.setEnabled(model.canCombineSelectedItems());
    manager.add(combineItemsAction);

    addTypeEntriesToContextMenu(manager);
  }

  @Override
  protected void createSearchBox(ToolBarManager toolBarMgr) {
    super.createSearchBox(toolBarMgr);
    super.addSearchBoxActions(toolBarMgr);
  }

  @Override
  protected void addToToolBarEnd(ToolBarManager toolBarMgr) {
    super.addToToolBarEnd(toolBarMgr);

    toolBarMgr.add(new Separator());
    // Acts as a toggle: expandSelected swaps its icon and tooltip to "stop" while an expansion
    // runs, and waitForExpandFinish swaps them back.
    expandItem = new Action(I18n._ts(I18n.TextType.XMIT, "Expand All Selected Items")) {
      @Override
      public void run() {
        expandSelected();
      }
    };
    expandItem.setImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("navigation/expand.gif"));
    toolBarMgr.add(expandItem);

    Action item = new Action(I18n._ts(I18n.TextType.XMIT, "Collapses Whole Tree")) {
      @Override
      public void run() {
        model.collapseAll();
      }
    };
    item.setImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("navigation/collapse.gif"));
    toolBarMgr.add(item);
    toolBarMgr.add(new Separator());

    // Registered with registerAction so its command id can trigger it as well as the toolbar
    // button.
    summarizeAll = new Action(I18n._s("Summarize Roots"), IAction.AS_PUSH_BUTTON) {

      @Override
      public void run() {
        if (model != null) {
          final TypedTreeModelSummaryDialog dlg = new TypedTreeModelSummaryDialog(getShell(), model, spec, true);
          dlg.open();
        }
      }
    };
    summarizeAll.setImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("decorators/sum.gif"));
    summarizeAll.setActionDefinitionId("com.sap.jvm.profiling.showSummaryInfo");
    registerAction(summarizeAll);
    toolBarMgr.add(summarizeAll);
    toolBarMgr.add(new Separator());
  }

  protected void expandSelected() {
    // Default depth limit of 250 levels for the toolbar button.
    expandSelected(250);
  }

  /**
   * Synchronized so that only one thread at a time decides whether to start or stop an expansion.
   * Example: a first click with nothing selected expands the root items down to maxDepth 250,
   * switches the button to "stop" and starts a thread that waits for the end; a second click while
   * the expander is still set starts a thread that stops it instead.
   */
  protected synchronized void expandSelected(int maxDepth) {
    if (expander == null) {
      TreeModelItem[] items = model.getSelectedItems();
      if (items.length == 0) {
        items = model.getRootItems();
      }
      expander = new TreeModelExpander(model, items, maxDepth);
      expandItem.setImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("navigation/expand_stop.gif"));
      expandItem.setToolTipText(I18n._ts(I18n.TextType.XBUT, "Stop expanding"));
      // Waiting happens on a separate thread, so the UI thread is not blocked during the
      // expansion.
      ThreadRunner.runAndLog(new Runnable() {

        public void run() {
          waitForExpandFinish();
        }

      });
    } else {
      ThreadRunner.runAndLog(new Runnable() {

        public void run() {
          stopExpanding();
        }

      });
    }
  }

  /**
   * Blocks the calling background thread until the expander finishes, then on the display thread
   * restores the expand icon and tooltip. Clearing expander lets the next click start a fresh
   * expansion instead of stopping one.
   */
  private void waitForExpandFinish() {
    if (expander != null) {
      expander.waitUntilFinished();
      expander = null;
    }

    Display display = Display.getDefault();
    if (display != null) {
      display.syncExec(new Runnable() {
        public void run() {
          // expandItem is null after dispose, so the reset is skipped for a disposed widget.
          if (expandItem != null) {
            expandItem.setImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("navigation/expand.gif"));
            expandItem.setToolTipText(I18n._ts(I18n.TextType.XMIT, "Expand All Selected Items"));
          }
          expander = null;
        }
      });
    }
  }

  /**
   * Signals the running expander to stop, then shares the same wait-and-reset path as a normal
   * finish.
   */
  private void stopExpanding() {
    if (expander != null) {
      expander.stop();
    }
    waitForExpandFinish();
  }

  @Override
  protected final ProviderEntry[] getSelectedEntries(int column) {
    // Selection queries go straight to the model, which owns the selection state.
    return model.getSelectedEntries(column);
  }

  @Override
  protected boolean isSingleSelected() {
    return model.isSingleSelected();
  }

  /**
   * Of the TreeModelListener callbacks, only rootsCreated does any work; the others ignore their
   * events.
   */
  public void columnsChanged(TreeModel dummy) {
    // not needed
  }

  public void columnsOrderChanged(TreeModel dummy) {
    // not needed

  }

  public void sortingChanged(TreeModel dummy) {
    // not needed
  }

  public void itemChanged(TreeModel dummy, TreeModelItem item, Exception exception) {
    // not needed
  }

  /**
   * A failed root creation cancels the widget and builds nothing, leaving treeCreated false. On
   * success it installs the model's column resizer, reports the tree as content and builds the
   * context menu, the drag source and the drop target.
   */
  public void rootsCreated(TreeModel dummy, Exception exception) {
    if (exception != null) {
      notifyCancel();
      return;
    }
    viewer.setColumnResizer(model.getColumnResizer());
    contentCreated(viewer.getTree());
    createContextMenu();
    // add drag source
    DragSource source = new DragSource(viewer.getTree(), DND.DROP_COPY);
    // Drags carry files through FileTransfer; DragSourceImpl creates the file on demand.
    source.setTransfer(new Transfer[] { FileTransfer.getInstance() });
    source.addDragListener(new DragSourceImpl());
    // add drop target
    new DropTarget(viewer.getTree(), DND.DROP_NONE);
    treeCreated = true;
  }

  public void selectionChanged(TreeModel dummy, TreeModelItem[] selectedItems) {
    // not needed
  }

  public void treeChanged(TreeModel dummy) {
    // not needed
  }

  @Override
  protected TypedModelIterator getBackwardIterator() {
    // Search walks the model's items through these adapters, backward or forward.
    return new TypedModelBackwardIterator(model);
  }

  @Override
  protected TypedModelIterator getForwardIterator() {
    return new TypedModelForwardIterator(model);
  }

  /**
   * Adapts TreeModelForwardIterator to TypedModelIterator by holding the current item. The
   * constructor and reset move to the first item, and item becomes null once the walk passes the
   * last one, so callers must check isValid before getEntry, isSelected or select.
   */
  private final static class TypedModelForwardIterator implements TypedModelIterator {
    private final TreeModel model;
    private TreeModelForwardIterator it;
    private TreeModelItem item;

    public TypedModelForwardIterator(TreeModel model) {
      this.model = model;
      it = new TreeModelForwardIterator(model);
      advance();
    }

    public void advance() {
      if (it.hasNext()) {
        item = it.next();
      } else {
        item = null;
      }
    }

    public RendererNode getEntry(int column) {
      return model.getRendererForItem(item, column);
    }

    public boolean isSelected() {
      // Dereferences item, so it must only be called while isValid is true.
      return item.isSelected();
    }

    public boolean isValid() {
      return item != null;
    }

    public void select() {
      // Replaces the whole model selection with this single item.
      model.setSelection(new TreeModelItem[] { item });
    }

    public void unselect() {
      // Clears the entire model selection, not only this item.
      model.setSelection(new TreeModelItem[] {});
    }

    public void reset() {
      it = new TreeModelForwardIterator(model);
      advance();
    }
  }

  /**
   * Mirror of the forward adapter that uses hasPrev and prev, so advancing moves backward through
   * the model's items.
   */
  private final static class TypedModelBackwardIterator implements TypedModelIterator {
    private final TreeModel model;
    private TreeModelBackwardIterator it;
    private TreeModelItem item;

    public TypedModelBackwardIterator(TreeModel model) {
      this.model = model;
      it = new TreeModelBackwardIterator(model);
      advance();
    }

    public void advance() {
      if (it.hasPrev()) {
        item = it.prev();
      } else {
        item = null;
      }
    }

    public RendererNode getEntry(int column) {
      return model.getRendererForItem(item, column);
    }

    public boolean isSelected() {
      return item.isSelected();
    }

    public boolean isValid() {
      return item != null;
    }

    public void select() {
      model.setSelection(new TreeModelItem[] { item });
    }

    public void unselect() {
      model.setSelection(new TreeModelItem[] {});
    }

    public void reset() {
      it = new TreeModelBackwardIterator(model);
      advance();
    }
  }

  public void viewerChanged(TreeModel dummy, ModelViewer oldViewer, ModelViewer newViewer) {
    // not needed
  }

  @Override
  protected void setHighlightSpec(SWTHighlightSpec spec) {
    viewer.setHighlightSpec(spec);
  }

  @Override
  protected boolean handleSearchTextChange(final String newText) {
    return false;
  }

  /**
   * Supplies the file for a drag: a new temporary .zip file receives the zipped HTML export of the
   * selected items, using the same selection flag as the HTML selection export and the widget
   * title. The reporter is finished in the finally block even when writing throws, and an
   * IOException then propagates to the caller.
   */
  private class DragSourceImpl extends FileDragSourceBase {

    @Override
    protected File getFile() throws IOException {
      File file = File.createTempFile("SAPJVM", ".zip");
      ProgressReporter reporter = new ProgressReporter();
      try {
        TreeUtils.getHTMLExporter(model, osTheme, true).writeZipped(file, title, true, false, true, reporter);
      } finally {
        reporter.finish();
      }
      return file;
    }

  }

}
