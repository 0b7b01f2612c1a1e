/*
 * An SWT widget that shows a typed table model in a table viewer, with copy, export, summary and
 * search actions. The constructor builds the viewer. init binds the model, registers the widget as
 * its listener and sets up the theme. The model's itemsCreated callback then installs the context
 * menu, the drag source and the "summarize all" state. Search text becomes a glob in a shared
 * SearchFilter. The model applies that filter only while filter mode is on; otherwise the search
 * highlights matches. The model, the searchFilter and filterSearchEnabled are shared across these
 * paths.
 */
package com.sap.jvm.profiling.ui.widgets.models.typed;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.table.TableUtils;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.viewer.models.SWTHighlightSpec;
import com.sap.jvm.profiling.ui.viewer.models.SWTLinkListener;
import com.sap.jvm.profiling.ui.viewer.models.SWTTableModelViewer;
import com.sap.jvm.profiling.ui.widgets.dialogs.TypedTableModelSummaryDialog;
import com.sap.jvm.profiling.util.Glob;
import com.sap.jvm.profiling.viewer.OSThemeSpec;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.table.TableModel;
import com.sap.jvm.profiling.viewer.table.TableModelItemFilter;
import com.sap.jvm.profiling.viewer.table.TableModelListener;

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
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;

public class SWTTableModelWidget extends SWTSearchableModelWidgetBase implements TableModelListener {
	private final SWTTableModelViewer viewer;
	private TypedTableModel model;
	private final String title;
	private final OSThemeSpec osTheme;
	private Action exportSelectedToHTML, exportAllToHTML;
	private Action exportSelectedToCSV, exportAllToCSV;
	private Action exportSelectedToExcel, exportAllToExcel;
	private Action exportSelectedToXml, exportAllToXml;
	private Action copyMainToClipboard;
	private Action copyValuesToClipboard;
	private Action copyToClipboard;
	private Action summarize, summarizeAll;
	private MenuManager menuManager;
	private IMenuListener menuListener;
	private SearchFilter searchFilter;
	/**
	 * init passes this to setFilterSearchMode, so a new widget starts in filter mode.
	 */
	private static final boolean enableFilterSearchByDefault = true;
	/**
	 * Must start false: setFilterSearchMode only acts on a change, so the first call from init
	 * with true is what registers searchFilter with the model.
	 */
	private boolean filterSearchEnabled = false;
	/**
	 * True after items were created the first time.
	 */
	protected boolean itemsCreated = false;
	/**
	 * Theme spec passed to both summary dialogs.
	 */
	private RendererThemeSpec spec;

	public SWTTableModelWidget(Composite parent, int style, OSThemeSpec osTheme, String title, boolean simpleText) {
		super(parent, style);
		this.osTheme = osTheme;
		this.title = title;
		this.viewer = new SWTTableModelViewer(this, style, simpleText);
		viewer.setLayoutData(new GridData(GridData.FILL_BOTH));
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);
		searchFilter = new SearchFilter();
		// If the viewer is disposed first, this detaches the search filter and disposes the widget
		// too. The guard skips widgets already disposed and widgets never initialised, whose model
		// is still null.
		viewer.addDisposeListener(new DisposeListener() {
			
			public void widgetDisposed(DisposeEvent e) {								
				if (SWTTableModelWidget.this.isDisposed() || SWTTableModelWidget.this.model == null) {
					return;
				}
				SWTTableModelWidget.this.model.removeFilter(searchFilter);
				dispose();
			}
		});
	}

	protected final void addLinkListener(SWTLinkListener listener) {
		viewer.addLinkListener(listener);
	}

	/**
	 * initModel must be non-null, since it is used at once. The filter mode is set last because it
	 * calls addFilter on the model assigned above. setViewer runs before viewer.init, so the model
	 * knows its viewer before the viewer reads it.
	 */
	public void init(TypedTableModel initModel, RendererThemeSpec initSpec, CancelListener cancelListener) {
		setCancelListener(cancelListener);
		this.model = initModel;
		model.addListener(this);
		this.spec = initSpec;
		super.init(initModel);
		initModel.setViewer(viewer, initSpec);
		viewer.setAdditionalLeading(initModel.getTheme().getAdditionalLeading());
		viewer.setAdditionalAscent(initModel.getTheme().getAdditionalAscent());
		viewer.setAdditionalDescent(initModel.getTheme().getAdditionalDescent());
		setHighlightSpec(initModel.getTheme().getHighlightSpec());
		viewer.init(model);
		setFilterSearchMode(enableFilterSearchByDefault);
	}

	/**
	 * Expects init to have run, because model is used without a check. The menu listener is
	 * removed before the manager is disposed so no later show can call fillInContextMenu.
	 */
	@Override
	public void dispose() {
		if (menuManager != null) {
			menuManager.removeMenuListener(menuListener);
			menuManager.removeAll();
			menuManager.dispose();
		}
		model.removeListener(this);
		model.removeViewer();
		super.dispose();
	}

	public final String getTitle() {
		return title;
	}

	final public Table getTable() {
		return viewer.getTable();
	}

	final public TypedTableModel getModel() {
		return model;
	}

	/**
	 * Each action reads the model field when it runs, not when it is created, so the actions
	 * created here serve whatever model init has set. Each "Selected" variant passes true to its
	 * exporter and each "All" variant passes false. summarizeAll is not built here;
	 * addToToolBarEnd creates it.
	 */
	@Override
	final protected void createActions() {
		super.createActions();

		exportSelectedToHTML = new Action(I18n._s("HTML")) {
			@Override
			public void run() {
				HTMLExportDialog dialog = new HTMLExportDialog(getShell(), TableUtils.getHTMLExporter(model, osTheme, true, model.getSpec().getColumnsToSum()), title);
				dialog.open();
			}
		};

		exportAllToHTML = new Action(I18n._s("HTML")) {
			@Override
			public void run() {
				HTMLExportDialog dialog = new HTMLExportDialog(getShell(), TableUtils.getHTMLExporter(model, osTheme, false, model.getSpec().getColumnsToSum()), title);
				dialog.open();
			}
		};

		exportSelectedToCSV = new Action(I18n._s("CSV")) {
			@Override
			public void run() {
				CSVExportDialog dialog = new CSVExportDialog(getShell(), TableUtils.getCSVExporter(model, true));
				dialog.open();

			}
		};

		exportAllToCSV = new Action(I18n._s("CSV")) {
			@Override
			public void run() {
				CSVExportDialog dialog = new CSVExportDialog(getShell(), TableUtils.getCSVExporter(model, false));
				dialog.open();
			}
		};

		exportSelectedToExcel = new Action(I18n._s("Excel")) {
			@Override
			public void run() {
				ExcelExportDialog dialog = new ExcelExportDialog(getShell(), model.getTitle(), TableUtils.getExcelExporter(model, true), true);
				dialog.open();
			}
		};

		exportAllToExcel = new Action(I18n._s("Excel")) {
			@Override
			public void run() {
				ExcelExportDialog dialog = new ExcelExportDialog(getShell(), model.getTitle(), TableUtils.getExcelExporter(model, false), true);
				dialog.open();
			}
		};

		exportSelectedToXml = new Action(I18n._s("XML")) {
			@Override
			public void run() {
				XmlExportDialog dialog = new XmlExportDialog(getShell(), model.getXmlExporter(true));
				dialog.open();
			}
		};

		exportAllToXml = new Action(I18n._s("XML")) {
			@Override
			public void run() {
				XmlExportDialog dialog = new XmlExportDialog(getShell(), model.getXmlExporter(false));
				dialog.open();
			}
		};

		// While the search box has focus, this copies the search text instead of table rows.
		// Otherwise only the model's search columns are copied. Empty text leaves the clipboard
		// untouched. A Clipboard is created and disposed on each run.
		copyMainToClipboard = new Action(I18n._ts(I18n.TextType.XMIT, "Copy Selected Main Entries")) {
			@Override
			public void run() {
				if (searchBoxHasFocus()) {
					copyTextInSearchBox();
					return;
				}

				int[] columns = model.getSpec().getSearchColumns();
				String txt = TableUtils.getSelectionAsText(model, columns, false, false);
				if (txt.length() == 0) {
					return;
				}
				Clipboard clipboard = new Clipboard(getDisplay());
				clipboard.setContents(new String[] { txt }, new Transfer[] { TextTransfer.getInstance() });
				clipboard.dispose();
			}
		};

		copyValuesToClipboard = new Action(I18n._ts(I18n.TextType.XMIT, "Copy Selected As Values")) {
			@Override
			public void run() {
				// Copies every visible column. It differs from copyToClipboard only in passing
				// true as the first flag to getSelectionAsText.
				int[] columns = TableUtils.getVisibleColumns(model);
				String txt = TableUtils.getSelectionAsText(model, columns, true, true);
				if (txt.length() == 0) {
					return;
				}
				Clipboard clipboard = new Clipboard(getDisplay());
				clipboard.setContents(new String[] { txt }, new Transfer[] { TextTransfer.getInstance() });
				clipboard.dispose();
			}
		};

		copyToClipboard = new Action(I18n._ts(I18n.TextType.XMIT, "Copy Selected As Displayed")) {
			@Override
			public void run() {
				int[] columns = TableUtils.getVisibleColumns(model);
				String txt = TableUtils.getSelectionAsText(model, columns, false, true);
				if (txt.length() == 0) {
					return;
				}

				Clipboard clipboard = new Clipboard(getDisplay());
				clipboard.setContents(new String[] { txt }, new Transfer[] { TextTransfer.getInstance() });
				clipboard.dispose();
			}
		};
		// Binds the workbench's standard copy command to this action; getCopyAction exposes it for
		// that binding.
		copyToClipboard.setActionDefinitionId("org.eclipse.ui.edit.copy");

		summarize = new Action(I18n._ts(I18n.TextType.XMIT, "Show Summary For Selection..."), ProfilingIconsPlugin.getImageDescriptor("decorators/sum.gif")) {
			@Override
			public void run() {
				if (model != null) {
					TypedTableModelSummaryDialog dlg = new TypedTableModelSummaryDialog(getShell(), model, spec, false);
					dlg.open();
				}
			}
		};
		addActions();
	}
	
	public IAction getCopyAction() {
		return copyToClipboard;
	}

	/**
	 * Subclass hook, called at the end of createActions once every action above exists.
	 */
	protected void addActions() {}

	@Override
	protected void addToToolBarEnd(ToolBarManager toolBarMgr) {
		super.addToToolBarEnd(toolBarMgr);
		toolBarMgr.add(new Separator());
		// itemsCreated calls setEnabled on summarizeAll, so the toolbar must be built before the
		// model reports its items.
		summarizeAll = new Action(I18n._s("Summarize Table"), IAction.AS_PUSH_BUTTON) {
			@Override
			public void run() {
				if (model != null) {
					TypedTableModelSummaryDialog dlg = new TypedTableModelSummaryDialog(getShell(), model, spec, true);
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

	@Override
	protected void createSearchBox(ToolBarManager toolBarMgr) {
		super.createSearchBox(toolBarMgr);
		
		// Highlight and filter are a radio pair. Each run acts only when its own action is
		// checked, so deselecting one does nothing and only the newly chosen mode is applied.
		Action searchToolItem = new Action(I18n._s("Highlight search results."), IAction.AS_RADIO_BUTTON) {		
			@Override
			public void run() {
				if (this.isChecked())
					setFilterSearchMode(false);
			}
		};
		searchToolItem.setImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("navigation/search_mark.png"));
		// Initial radio states mirror filterSearchEnabled at the time the toolbar is built.
		searchToolItem.setChecked(!filterSearchEnabled);
		toolBarMgr.add(searchToolItem);
		
		Action filterToolItem = new Action(I18n._s("Filter out items that don't match the search expression."), IAction.AS_RADIO_BUTTON) {		
			@Override
			public void run() {
				if (this.isChecked())
					setFilterSearchMode(true);
			}
		};
		filterToolItem.setImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("navigation/search_filter.png"));
		filterToolItem.setChecked(filterSearchEnabled);
		toolBarMgr.add(filterToolItem);
		
		super.addSearchBoxActions(toolBarMgr);
	}

	/**
	 * Creates the manager and listener once and reuses them if items are created again. Each call
	 * still creates a new Menu for the table. Because removeAllWhenShown is set, the menu is
	 * emptied and rebuilt by fillInContextMenu each time it opens.
	 */
	private    void createContextMenu() {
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
		Menu menu = menuManager.createContextMenu(viewer.getTable());
		viewer.getTable().setMenu(menu);
	}

	/**
	 * Enabled states are computed each time the menu opens, from the current selection. Selection
	 * actions need at least one selected item. copyMainToClipboard also needs search columns. The
	 * "Export All" actions are always enabled.
	 */
	private void fillInContextMenu(IMenuManager manager) {
		addToContextMenu(manager);

		boolean anythingSelected = model.isAnySelected();

		manager.add(new Separator());

		summarize.setEnabled(anythingSelected);
		manager.add(summarize);

		manager.add(new Separator());

		// Each submenu is placed under a named group marker, so entries can be positioned relative
		// to these groups by name.
		manager.add(new GroupMarker("group.copy.selected"));
		MenuManager copySelectedMenu = new MenuManager(I18n._ts(I18n.TextType.XMEN, "Copy"));
		manager.appendToGroup("group.copy.selected", copySelectedMenu);

		copyToClipboard.setEnabled(anythingSelected);
		copySelectedMenu.add(copyToClipboard);

		copyValuesToClipboard.setEnabled(anythingSelected);
		copySelectedMenu.add(copyValuesToClipboard);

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

		// Type-specific entries come after the built-in copy and export groups; subclass entries
		// come first, via addToContextMenu above.
		addTypeEntriesToContextMenu(manager);
	}

	@Override
	protected TypedModelIterator getBackwardIterator() {
		return new TypedTableModelIterator(model, false);
	}

	@Override
	protected TypedModelIterator getForwardIterator() {
		return new TypedTableModelIterator(model, true);
	}

	@Override
	protected ProviderEntry[] getSelectedEntries(int column) {
		return model.getSelectedEntries(column);
	}

	@Override
	protected boolean isSingleSelected() {
		return model.isSingleSelected();
	}

	@Override
	protected void setHighlightSpec(SWTHighlightSpec spec) {
		viewer.setHighlightSpec(spec);
	}

	public void columnsChanged(TableModel tableModel) {}
	public void columnsOrderChanged(TableModel tableModel) {}
	public void sortingChanged(TableModel tableModel) {}
	/**
	 * On a failed item creation the listener is told to cancel, and none of the table setup below
	 * is done. On success it installs the column resizer, context menu and drag support.
	 * summarizeAll is enabled only when the table has at least one item.
	 */
	public void itemsCreated(TableModel tableModel, Exception exception) {
		if (exception != null) {
			notifyCancel();
			return;
		}
		viewer.setColumnResizer(model.getColumnResizer());
		contentCreated(viewer.getTable());
		createContextMenu();
		installMouseListener();

		// Dragging from the table offers a file, produced by DragSourceImpl, with copy as the only
		// operation.
		DragSource source = new DragSource(viewer.getTable(), DND.DROP_COPY);
		source.setTransfer(new Transfer[]{FileTransfer.getInstance()});
		source.addDragListener(new DragSourceImpl());
		new DropTarget(viewer.getTable(), 0);
		itemsCreated  = true;
		summarizeAll.setEnabled(tableModel.getNrOfItems() > 0);
	}

	protected void installMouseListener() {}		
	public void selectionChanged(TableModel tableModel, int[] selectedItemIds) {}
	public void tableChanged(TableModel tableModel) {}
	public void tableFiltered(TableModel tableModel) {}
	@Override
	protected boolean handleSearchTextChange(String newText) {
		if (newText == null || newText.length() == 0) {
			searchFilter.setSearchPattern(null);
		} else {
			searchFilter.setSearchPattern(new Glob(newText));
		}
		if (!filterSearchEnabled)
			return false;
		model.applyFilters();
		return true;
	}
	
	/**
	 * Acts only on a real change, so searchFilter is never added to the model twice or removed
	 * when absent.
	 */
	private synchronized void setFilterSearchMode(boolean enabled) {
		if (filterSearchEnabled != enabled) {
			filterSearchEnabled = enabled;
			if (enabled) {
				model.addFilter(searchFilter);
			} else {
				model.removeFilter(searchFilter);
			}
		}
	}

	/**
	 * Walks row positions, not item ids. Forward runs from 0 up to the item count, and backward
	 * runs from count-1 down to -1. With 3 items, forward visits 0, 1, 2 and is invalid at 3;
	 * backward visits 2, 1, 0 and is invalid at -1. With 0 items, both start invalid. endIndex is
	 * fixed when the iterator is made, but reset reads the current count.
	 */
	private static final class TypedTableModelIterator implements TypedModelIterator {
		private int index;
		private final int endIndex;
		private final int offset;
		private final TypedTableModel model;

		public TypedTableModelIterator(TypedTableModel model, boolean forward) {
			this.model = model;
			if (forward) {
				index = 0;
				endIndex = model.getNrOfItems();
				offset = 1;
			} else {
				index = model.getNrOfItems() - 1;
				endIndex = -1;
				offset = -1;
			}
		}

		public void advance() {
			index += offset;
		}

		/**
		 * The position is mapped to an item id before the renderer lookup, so the text follows the
		 * current row order.
		 */
		public RendererNode getEntry(int column) {
			return model.getRendererForItem(model.getItemId(index), column);
		}

		public boolean isSelected() {
			return model.isSelected(model.getItemId(index));
		}

		public boolean isValid() {
			return index != endIndex;
		}

		public void reset() {
			if (offset == 1) {
				index = 0;
			} else {
				index = model.getNrOfItems() - 1;
			}
		}

		public void select() {
			model.setSelection(new int[]{model.getItemId(index)});
		}

		/**
		 * Clears the whole selection, not just the current row.
		 */
		public void unselect() {
			model.setSelection(new int[0]);
		}
	}

	/**
	 * Dragging writes the selected rows as zipped HTML to a new temporary file and hands that file
	 * to the drag. The reporter is finished in the finally block even if the export throws, and
	 * the exception then propagates to the caller.
	 */
	private class DragSourceImpl extends FileDragSourceBase {
		@Override
		protected File getFile() throws IOException {
			File file = File.createTempFile("SAPJVM", ".zip");
			ProgressReporter reporter = new ProgressReporter();
			try {
				TableUtils.getHTMLExporter(model, osTheme, true, model.getSpec().getColumnsToSum())
						.writeZipped(file, title, true, false, true, reporter);
				return file;
			} finally {
				reporter.finish();
			}
		}
	}

	/**
	 * An item passes when any search column's rendered text matches the glob. With no pattern,
	 * every item passes, and acceptsAll returns true exactly then.
	 */
	private class SearchFilter implements TableModelItemFilter {
		private Glob searchPattern = null;
 		public boolean accept(TableModel tableModel, int itemId) {
			if (searchPattern == null) {
				return true;
			}
			// The columns come from the widget's model spec, while the text comes from the
			// tableModel argument.
			for (int column : model.getSpec().getSearchColumns()) {
				String entryText = tableModel.getRendererForItem(itemId, column).asString();
				if (searchPattern.isMatch(entryText)) {
					return true;
				}
			}
			return false;
 		}
 
 		public boolean acceptsAll() {
 			return searchPattern == null;
 		}
 
 		public void setSearchPattern(Glob pattern) {
 			searchPattern = pattern; 			
 		}
	}
}
