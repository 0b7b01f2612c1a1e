/*
 * Shows the entries of a profiling filter store as a tree with a toolbar, a context menu and drag
 * and drop, and lets the user create, copy, remove, move, import and export them. Every change
 * follows the same path: the store is edited, markForUndo pushes a snapshot of the store into the
 * shared history, and refreshTree re-reads the tree and reapplies the check states. Undo and redo
 * run the other way and copy a history snapshot back into the same store object. Viewer selection
 * changes drive the dialog's edit area and the enabled state of every action. In checked dialogs,
 * the checked entries decide whether the dialog's OK button is enabled.
 */
package com.sap.jvm.profiling.ui.filter;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.method.response.MethodParameterIncludeType;
import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStore;
import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry;
import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreHistory;
import com.sap.jvm.profiling.ui.cfg.CfgExportCommandLineDialog;
import com.sap.jvm.profiling.ui.cfg.CfgExportJvmProfDialog;
import com.sap.jvm.profiling.ui.cfg.CfgUIPage;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.methodparameter.MethodParameterWizard;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.XMLMemento;

/**
 * Represents a list of filter entries.
 */
public class FilterListArea extends ViewForm implements ISelectionChangedListener, ICheckStateListener {

    /**
     * The dialog
     */
    private FilterDialog dlg;

    /**
     * The filter-store
     */
    private final ProfilingFilterStore<XMLMemento> store;

    /**
     * The history storage
     */
    private ProfilingFilterStoreHistory<ProfilingFilterStore<XMLMemento>> history;

    /**
     * The list-viewer
     */
    private TreeViewer filterViewer;

    /**
     * Orders siblings in the viewer: leaves before folders, and each group by name.
     */
    private final ViewerComparator sorter = new ComparatorImpl();

    /**
     * Actions
     */
    private Action actNewClassFilter, actNewMethodFilter, actNewFolder, actNewMethodParam, actNewMethodDef,
            actDuplicate, actDel, actUndo, actRedo, actExpand, actCollapse, actSelLeafs, actImport, actExport,
            actExportAsCmdLine, actExportAsJvmProf;

    /**
     * A flag, indicating a valid empty selection.
     */
    private boolean emptySelection;

    /*
     * The last mouse position over the tree, used when the context menu is opened.
     */
    private Point lasMousePosition = new Point(0, 0);

    /**
     * Indicates whether folders can be selected as a whole; the children of a selected folder are then hidden.
     */
    private boolean folderSelection = true;

    /**
     * Builds the toolbar actions, the tree viewer, the optional check buttons, the context menu
     * and drag and drop, in that order. The dialog must already answer getEntriesType and
     * isCheckedDialog, because they decide which create actions are added and whether a checkbox
     * viewer is built. With validEmptySelection set, a checked dialog enables OK even when nothing
     * is checked. With folderSelection set, a checked folder hides its children.
     */
    public FilterListArea(Composite parent, ProfilingFilterStore<XMLMemento> store,
            ProfilingFilterStoreHistory<ProfilingFilterStore<XMLMemento>> history, FilterDialog dlg,
            boolean validEmptySelection, boolean folderSelection) {
        super(parent, SWT.FLAT | SWT.BORDER);
        this.store = store;
        this.history = history;
        this.dlg = dlg;
        this.emptySelection = validEmptySelection;
        this.folderSelection = folderSelection;

        ToolBarManager toolMgr = new ToolBarManager(SWT.FLAT);
        ToolBar toolbar = toolMgr.createControl(this);
        toolbar.setBackground(getBackground());
        toolbar.setLayoutData(new GridData(GridData.FILL_BOTH));
        // The toolbar sits in the top-left slot of the ViewForm, and the list area below becomes
        // the form's content.
        setTopLeft(toolbar);
        setTopCenterSeparate(true);

        // =================== ACTIONS ====================
        actExportAsCmdLine = new Action(I18n._ts(I18n.TextType.XMIT, "Export as Command Line Flags"),
                ProfilingIconsPlugin.getImageDescriptor("navigation/cmd.gif")) {
            @Override
            public void run() {
                // getSelection returns null for an empty selection, so the export dialog opens
                // only when at least one entry is selected.
                final ProfilingFilterStoreEntry[] selection = getSelection();
                if (selection != null && selection.length > 0) {
                    // The selection is captured when the action runs, so the provider the dialog
                    // calls back with the chosen path and line mode always exports those entries,
                    // even if the tree selection changes later.
                    CfgExportCommandLineDialog.openDialog(getShell(),
                            new CfgExportCommandLineDialog.ExportCmdLineProvider() {
                                @Override
                                public String exportCmdLineConfiguration(String destinationPath, boolean singleLine) {
                                    StringBuilder options = new StringBuilder();
                                    CfgUIPage.TraceItem.appendMPTVmOptions(selection, options, destinationPath,
                                            singleLine);
                                    return options.toString();
                                }
                            });
                }
            }
        };

        // --------------------------------------------------------------------------------------------
        actExportAsJvmProf = new Action(I18n._ts(I18n.TextType.XMIT, "Export as JvmProf Commands"),
                ProfilingIconsPlugin.getImageDescriptor("navigation/export_for_jvm_prof.png")) {
            @Override
            public void run() {
                final ProfilingFilterStoreEntry[] selection = getSelection();
                if (selection != null && selection.length > 0) {
                    // Works like the command-line export above: the captured selection and the
                    // destination path chosen in the dialog are turned into command text by
                    // CfgUIPage.TraceItem.
                    CfgExportJvmProfDialog.openDialog(getShell(), new CfgExportJvmProfDialog.ExportJvmProfProvider() {
                        @Override
                        public String exportJvmProfConfiguration(String destinationPath) {
                            StringBuilder options = new StringBuilder();
                            CfgUIPage.TraceItem.appendJVmProfMPTCommands(selection, destinationPath, options);
                            return options.toString();
                        }
                    });
                }
            }
        };

        // --------------------------------------------------------------------------------------------
        toolMgr.add(actNewFolder = new Action(I18n._ts(I18n.TextType.XMIT, "Create New Folder"),
                ProfilingIconsPlugin.getImageDescriptor("decorators/new_folder.gif")) {
            @Override
            public void run() {
                createNewFolder();
            }
        });
        actNewFolder
                .setDisabledImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("decorators/new_folder_disabled.gif"));

        // --------------------------------------------------------------------------------------------
        toolMgr.add(new Separator());
        // Only created here; the entry-type switch below decides whether it goes into the toolbar.
        actNewClassFilter = new Action(I18n._ts(I18n.TextType.XMIT, "Create New Class Filter"),
                ProfilingIconsPlugin.getImageDescriptor("navigation/new_class_filter.gif")) {
            @Override
            public void run() {
                createNewFilter(true);
            }
        };

        // --------------------------------------------------------------------------------------------
        actSelLeafs = new Action(I18n._ts(I18n.TextType.XMIT, "Select All Items"),
                ProfilingIconsPlugin.getImageDescriptor("decorators/checkbox_selected.gif")) {
            @Override
            public void run() {
                // Marks each selected folder with both flags set, the same call the Select All
                // button makes on the root, and then expands it. Leaves in the selection are
                // skipped. Each folder records its own undo snapshot, so selecting two folders at
                // once takes two undo steps to revert.
                final ProfilingFilterStoreEntry[] selection = getSelection();
                if (selection != null) {
                    for (ProfilingFilterStoreEntry entry : selection) {
                        if (entry.isDirectory()) {
                            // select all entries in this folder
                            entry.setSelection(true, true);
                            filterViewer.refresh(entry, true);
                            updateCheckedState();
                            updateToolbarState();
                            expand(entry);
                            markForUndo();
                        }
                    }
                }
            }

            // Expands the entry and then every descendant folder among the children of the
            // dialog's entry type; the recursion stops at leaves.
            private void expand(ProfilingFilterStoreEntry entry) {
                if (entry.isDirectory()) {
                    filterViewer.setExpandedState(entry, true);
                    for (ProfilingFilterStoreEntry child : entry.getChildren(dlg.getEntriesType()))
                        expand(child);
                }
            }
        };
        actNewClassFilter.setDisabledImageDescriptor(ProfilingIconsPlugin
                .getImageDescriptor("navigation/new_class_filter_disabled.gif"));

        // --------------------------------------------------------------------------------------------
        actNewMethodFilter = new Action(I18n._ts(I18n.TextType.XMIT, "Create New Method Filter"),
                ProfilingIconsPlugin.getImageDescriptor("navigation/new_method_filter.gif")) {
            @Override
            public void run() {
                createNewFilter(false);
            }
        };
        actNewMethodFilter.setDisabledImageDescriptor(ProfilingIconsPlugin
                .getImageDescriptor("navigation/new_method_filter_disabled.gif"));

        // --------------------------------------------------------------------------------------------
        actNewMethodParam = new Action(I18n._ts(I18n.TextType.XMIT, "Create New Method Parameter"),
                ProfilingIconsPlugin.getImageDescriptor("types/add_parameter.gif")) {
            @Override
            public void run() {
                createNewMethodParameter();
            }
        };
        actNewMethodParam.setDisabledImageDescriptor(ProfilingIconsPlugin
                .getImageDescriptor("types/add_parameter_disabled.gif"));

        // --------------------------------------------------------------------------------------------
        actNewMethodDef = new Action(I18n._ts(I18n.TextType.XMIT, "Create New Method"),
                ProfilingIconsPlugin.getImageDescriptor("types/add_method.gif")) {
            @Override
            public void run() {
                createNewMethod();
            }
        };
        actNewMethodDef.setDisabledImageDescriptor(ProfilingIconsPlugin
                .getImageDescriptor("types/add_method_disabled.gif"));

        // Only the create actions that match the dialog's entry type reach the toolbar. For
        // example, a CLASS_FILTER dialog shows only the class filter action.
        switch (dlg.getEntriesType()) {
        case ALL:
            toolMgr.add(actNewClassFilter);
            toolMgr.add(actNewMethodFilter);
            toolMgr.add(actNewMethodParam);
            break;
        case FILTERS:
            toolMgr.add(actNewClassFilter);
            toolMgr.add(actNewMethodFilter);
            break;
        case CLASS_FILTER:
            toolMgr.add(actNewClassFilter);
            break;
        case METHOD_FILTER:
            toolMgr.add(actNewMethodFilter);
            break;
        case METHOD_PARAMETER:
            toolMgr.add(actNewMethodParam);
            break;
        default:
            break;
        }

        // --------------------------------------------------------------------------------------------
        toolMgr.add(new Separator());
        toolMgr.add(actDuplicate = new Action(I18n._ts(I18n.TextType.XMIT, "Copy"),
                ProfilingIconsPlugin.getImageDescriptor("navigation/copy_edit.gif")) {
            @Override
            public void run() {
                duplicate();
            }
        });
        actDuplicate.setDisabledImageDescriptor(ProfilingIconsPlugin
                .getImageDescriptor("navigation/copy_edit_disabled.gif"));

        // --------------------------------------------------------------------------------------------
        toolMgr.add(actDel = new Action(I18n._ts(I18n.TextType.XMIT, "Remove"),
                ProfilingIconsPlugin.getImageDescriptor("navigation/delete_config.gif")) {
            @Override
            public void run() {
                remove();
            }
        });
        actDel.setDisabledImageDescriptor(ProfilingIconsPlugin
                .getImageDescriptor("navigation/delete_config_disabled.gif"));

        // --------------------------------------------------------------------------------------------
        toolMgr.add(new Separator());
        toolMgr.add(actUndo = new Action(I18n._ts(I18n.TextType.XMIT, "Undo"),
                ProfilingIconsPlugin.getImageDescriptor("navigation/undo.gif")) {
            @Override
            public void run() {
                undo();
            }
        });
        actUndo.setDisabledImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("navigation/undo_disabled.gif"));
        // Undo and redo start disabled; updateToolbarState later enables them from the history's
        // canUndo and canRedo.
        actUndo.setEnabled(false);

        // --------------------------------------------------------------------------------------------
        toolMgr.add(actRedo = new Action(I18n._ts(I18n.TextType.XMIT, "Redo"),
                ProfilingIconsPlugin.getImageDescriptor("navigation/redo.gif")) {
            @Override
            public void run() {
                redo();
            }
        });
        actRedo.setDisabledImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("navigation/redo_disabled.gif"));
        actRedo.setEnabled(false);

        // --------------------------------------------------------------------------------------------
        toolMgr.add(new Separator());
        toolMgr.add(actImport = new Action("Import", ProfilingIconsPlugin.getImageDescriptor("navigation/import.gif")) {
            @Override
            public void run() {
                importFilters();
            }
        });
        actImport.setDisabledImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("navigation/import_disabled.gif"));

        // --------------------------------------------------------------------------------------------
        toolMgr.add(actExport = new Action("Export", ProfilingIconsPlugin.getImageDescriptor("navigation/export.gif")) {
            @Override
            public void run() {
                exportFilters();
            }
        });
        actExport.setDisabledImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("navigation/export_disabled.gif"));

        // --------------------------------------------------------------------------------------------
        toolMgr.add(new Separator());
        toolMgr.add(actExpand = new Action(I18n._ts(I18n.TextType.XMIT, "Expand All"),
                ProfilingIconsPlugin.getImageDescriptor("navigation/expand.gif")) {
            @Override
            public void run() {
                filterViewer.expandAll();
            }
        });
        // --------------------------------------------------------------------------------------------
        toolMgr.add(actCollapse = new Action(I18n._ts(I18n.TextType.XMIT, "Collapse All"),
                ProfilingIconsPlugin.getImageDescriptor("navigation/collapse.gif")) {
            @Override
            public void run() {
                filterViewer.collapseAll();
            }
        });

        // Area and layout
        Composite listArea = new Composite(this, SWT.FLAT);
        // Two columns: the tree spans both, and in checked dialogs the row below holds a growing
        // filler label on the left that pushes the button pair to the right.
        GridLayout layout = new GridLayout(2, false);
        layout.verticalSpacing = 0;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        listArea.setLayout(layout);

        // Viewer
        if (dlg.isCheckedDialog()) {
            // The viewer class must match isCheckedDialog. Other code casts to CheckboxTreeViewer
            // whenever isCheckedDialog is true, including validateCheckedState.
            filterViewer = new CheckboxTreeViewer(listArea, SWT.MULTI);
            ((CheckboxTreeViewer) filterViewer).addCheckStateListener(this);
        } else {
            filterViewer = new TreeViewer(listArea, SWT.MULTI);
        }
        // Hash lookup makes element-to-item lookup fast and relies on the entries' equals and
        // hashCode staying stable while they are shown.
        filterViewer.setUseHashlookup(true);
        filterViewer.getTree().setHeaderVisible(false);
        filterViewer.getTree().setLinesVisible(false);
        filterViewer.setContentProvider(new TreeContentProviderImpl());
        filterViewer.setLabelProvider(new TreeLabelProvider());
        filterViewer.setComparator(sorter);
        filterViewer.addSelectionChangedListener(this);
        // The store is set as input, but getElements ignores the input and always reads the
        // store's root.
        filterViewer.setInput(store);
        filterViewer.getControl().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1));

        // Buttons 'select all', 'unselect all'
        if (dlg.isCheckedDialog()) {
            Label space = new Label(listArea, SWT.NONE);
            space.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
            Composite buttonArea = new Composite(listArea, SWT.FLAT);
            layout = new GridLayout(2, true);
            buttonArea.setLayout(layout);
            buttonArea.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false));
            Button butSelectAll = new Button(buttonArea, SWT.PUSH);
            butSelectAll.setText(I18n._ts(I18n.TextType.XBUT, "Select All"));
            butSelectAll.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
            Button butUnselectAll = new Button(buttonArea, SWT.PUSH);
            butUnselectAll.setText(I18n._ts(I18n.TextType.XBUT, "Unselect All"));
            butUnselectAll.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
            // Select All passes true for both flags and Unselect All passes false for both.
            // Neither button records an undo snapshot or refreshes the viewer structure; both only
            // reapply check states and OK enablement.
            butSelectAll.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    store.getRoot().setSelection(true, true);
                    updateCheckedState();
                }
            });
            butUnselectAll.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    store.getRoot().setSelection(false, false);
                    updateCheckedState();
                }
            });
        }
        setContent(listArea);

        // Add the tree-listener, to update the folder icons and the checked state of expanded entries
        filterViewer.addTreeListener(new ITreeViewerListener() {

            public void treeCollapsed(TreeExpansionEvent event) {
                getDisplay().asyncExec(new Runnable() {
                    public void run() {
                        filterViewer.update(event.getElement(), null);
                    }
                });

            }

            // When a folder is expanded, its new child items get their checked and grayed state
            // here, because setting the state of an element that had no item yet does not take
            // effect.
            public void treeExpanded(TreeExpansionEvent event) {
                getDisplay().asyncExec(new Runnable() {
                    public void run() {
                        filterViewer.update(event.getElement(), null);
                        validateCheckedState((ProfilingFilterStoreEntry) event.getElement(), filterViewer);
                    }
                });

            }
        });

        // track the mouse position, in order to check if the context menu was opened over a tree-element
        filterViewer.getTree().addMouseMoveListener(new MouseMoveListener() {
            // Tree-relative coordinates are stored so that menuAboutToShow can look up the item
            // under the cursor with getItem(Point).
            public void mouseMove(MouseEvent e) {
                lasMousePosition.x = e.x;
                lasMousePosition.y = e.y;
            }
        });

        MenuManager ctxMgr = new MenuManager("#PopupMenu");

        // Select All Items is offered only in checked dialogs with folder selection, where a
        // checked folder stands for its whole content.
        if (dlg.isCheckedDialog() && folderSelection) {
            ctxMgr.add(actSelLeafs);
            ctxMgr.add(new Separator());
        }
        ctxMgr.add(actNewFolder);
        ctxMgr.add(new Separator());

        switch (dlg.getEntriesType()) {
        case ALL:
            ctxMgr.add(actNewClassFilter);
            ctxMgr.add(actNewMethodFilter);
            ctxMgr.add(actNewMethodParam);
            break;
        case FILTERS:
            ctxMgr.add(actNewClassFilter);
            ctxMgr.add(actNewMethodFilter);
            break;
        case CLASS_FILTER:
            ctxMgr.add(actNewClassFilter);
            break;
        case METHOD_FILTER:
            ctxMgr.add(actNewMethodFilter);
            break;
        // Unlike the toolbar, the context menu of a METHOD_PARAMETER dialog also offers the method
        // filter action.
        case METHOD_PARAMETER:
            ctxMgr.add(actNewMethodParam);
            ctxMgr.add(actNewMethodFilter);
            break;
        default:
            break;
        }

        ctxMgr.add(new Separator());
        ctxMgr.add(actDuplicate);
        ctxMgr.add(actDel);
        ctxMgr.add(new Separator());
        ctxMgr.add(actExportAsCmdLine);
        ctxMgr.add(actExportAsJvmProf);
        ctxMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {

                // When the menu opens over empty space, the selection is cleared. The create
                // actions then fall back to the store root, because getFirstSelection returns
                // null.
                if (filterViewer.getTree().getItem(lasMousePosition) == null) {
                    filterViewer.setSelection(null);
                }
            }
        });

        Menu ctxMenu = ctxMgr.createContextMenu(filterViewer.getTree());
        filterViewer.getTree().setMenu(ctxMenu);

        // Entries can only be dragged as moves. Drops accept both moved entries and files from
        // outside, and the NodeDropAdaptor tells them apart by transfer type.
        Transfer[] transfers = new Transfer[] { NodeTransfer.getInstance() };
        filterViewer.addDragSupport(DND.DROP_MOVE, transfers, new NodeDragListener());

        transfers = new Transfer[] { NodeTransfer.getInstance(), FileTransfer.getInstance() };
        filterViewer.addDropSupport(DND.DROP_MOVE | DND.DROP_COPY, transfers, new NodeDropAdaptor(filterViewer));

        // finally lay out
        toolMgr.update(true);
        getContent().setFocus();
    }

    /*------------------------------------------------------------------------------------*/
    /* Operations                                                                         */
    /*------------------------------------------------------------------------------------*/
    /**
     * Refreshes the whole tree.
     */
    public void refresh() {
        // Reloads the whole tree and its check states, then re-derives the enabled state of every
        // action.
        refreshTree();
        updateToolbarState();
    }

    /**
     * Undo the last operation.
     */
    private void undo() {
        // The diff between the restored snapshot and the current store is taken before
        // replaceStoreContent overwrites the store; afterwards, the entries that differ are
        // selected so the user sees what changed.
        ProfilingFilterStore<XMLMemento> undoStore = history.undo();
        ProfilingFilterStoreEntry[] diff = undoStore.getEntryDiff(store);
        store.replaceStoreContent(undoStore.getRoot());
        refreshTree();
        select(diff);
        updateToolbarState();
    }

    /**
     * Redo the last undo-operation.
     */
    private void redo() {
        // Mirrors undo: the diff is computed first, then the store content is replaced, the tree
        // is refreshed and the changed entries are selected.
        ProfilingFilterStore<XMLMemento> redoStore = history.redo();
        ProfilingFilterStoreEntry[] diff = redoStore.getEntryDiff(store);
        store.replaceStoreContent(redoStore.getRoot());
        refreshTree();
        select(diff);
        updateToolbarState();
    }

    /**
     * Refresh the tree
     */
    private void refreshTree() {
        // Refreshing rebuilds labels and structure but does not restore check marks, so the
        // checked and grayed states are recomputed from the store right after.
        filterViewer.refresh(true);
        updateCheckedState();
    }

    /**
     * Update the selected tree-element
     */
    public void update(ProfilingFilterStoreEntry selection) {
        // Refreshes only the label and icon of the given entry, for example after its name or
        // validity changed, and then re-derives the action states.
        filterViewer.update(selection, null);
        updateToolbarState();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // When disabled, every editing action, the tree, import and export, and the dialog's OK
        // button are turned off. Undo and redo still follow the history, so the user can still
        // step back. Enabling turns the tree and OK back on, and updateToolbarState recomputes
        // each action, including OK, from the selection.
        if (!enabled) {
            actNewClassFilter.setEnabled(false);
            actNewMethodFilter.setEnabled(false);
            actNewMethodParam.setEnabled(false);
            actNewMethodDef.setEnabled(false);
            actNewFolder.setEnabled(false);
            actDuplicate.setEnabled(false);
            actDel.setEnabled(false);
            actUndo.setEnabled(history.canUndo());
            actRedo.setEnabled(history.canRedo());
            filterViewer.getTree().setEnabled(false);
            dlg.setOkEnabled(false);
            actExport.setEnabled(false);
            actImport.setEnabled(false);
        } else {
            dlg.setOkEnabled(true);
            filterViewer.getTree().setEnabled(true);
            updateToolbarState();
        }
    }

    /*------------------------------------------------------------------------------------*/
    /* LISTENER                                                                           */
    /*------------------------------------------------------------------------------------*/

    /**
     * Update the currently displayed editor-area.
     */
    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        // Shows the first selected entry in the dialog's edit area; with an empty selection this
        // passes null.
        dlg.editArea.showEntry(getFirstSelection());
        updateToolbarState();
    }

    /**
     * A checkbox click changes only the entry's own selection, with the second flag false. A
     * folder's subtree is then refreshed because, with folder selection, the content provider
     * shows or hides its children depending on that state. Gray marks and OK enablement are
     * recomputed, and one undo snapshot is recorded.
     */
    public void checkStateChanged(CheckStateChangedEvent event) {
        ProfilingFilterStoreEntry entry = (ProfilingFilterStoreEntry) event.getElement();
        entry.setSelection(event.getChecked(), false);
        if (entry.isDirectory()) {
            filterViewer.refresh(entry, true);
        }
        updateCheckedState();
        updateToolbarState();
        markForUndo();
    }

    /**
     * Checks the correctness of the checked elements and selects or deselects these elements.
     */
    private void updateCheckedState() {
        // Check marks are always recomputed from the store, starting at the root, before OK is
        // enabled or disabled from the set of checked entries.
        validateCheckedState(store.getRoot(), filterViewer);
        ProfilingFilterStoreEntry[] selection = getCheckedFilters();
        dlg.setOkEnabled(isValidSelection(selection));
    }

    /**
     * Updates the checked and grayed state of the entry and its children in the viewer.
     */
    private void validateCheckedState(ProfilingFilterStoreEntry entry, TreeViewer viewer) {
        // Does nothing in non-checked dialogs. A selected folder with children is checked and not
        // grayed. An unselected folder shows isPartialSelected as both its check and its gray
        // mark; for example, an unselected folder holding one selected filter appears checked and
        // grayed. A folder with no children of the dialog's type, and every leaf, shows just its
        // own selection.
        if (dlg.isCheckedDialog()) {
            boolean selection = entry.isSelected();
            CheckboxTreeViewer chViewer = (CheckboxTreeViewer) viewer;
            if (entry.isDirectory()) {
                ProfilingFilterStoreEntry[] children = entry.getChildren(dlg.getEntriesType());
                if (children != null && children.length > 0) {
                    if (selection) {
                        // if this directory is explicitly selected -> select validated
                        chViewer.setChecked(entry, true);
                        // ... and unset partial selection mark
                        chViewer.setGrayed(entry, false);
                    } else {
                        // mark entry with partial selection mark, if its child nodes contains a selected child
                        boolean partial = entry.isPartialSelected();
                        chViewer.setChecked(entry, partial);
                        chViewer.setGrayed(entry, partial);
                    }

                    // validate its children
                    for (ProfilingFilterStoreEntry child : children) {
                        validateCheckedState(child, viewer);
                    }
                } else {
                    // set selection state -> no children present
                    chViewer.setChecked(entry, selection);
                }
            } else {
                // set selection state
                chViewer.setChecked(entry, selection);
            }
        }
    }

    /**
     * Remove the selected entries
     */
    protected void remove() {
        // The enabled state of the remove action doubles as the precondition. A call made while
        // the selection holds no writable source, or while the area is disabled, deletes nothing.
        if (actDel.isEnabled()) {
            store.delete(getSelection());
            markForUndo();
            refreshTree();
        }
    }

    /**
     * Duplicates the selected entry.
     */
    protected void duplicate() {
        // Only the first selected entry is copied, into its own parent. The root, whose parent is
        // null, cannot be duplicated. The copy is selected afterwards, and a snapshot is recorded
        // only if the store returned a copy.
        ProfilingFilterStoreEntry filter = getFirstSelection();
        if (filter != null && filter.getParent() != null) {

            ProfilingFilterStoreEntry[] copiedEntries = store.copy(new ProfilingFilterStoreEntry[] { filter },
                    filter.getParent());
            if (copiedEntries != null && copiedEntries.length > 0) {
                filter = copiedEntries[0];
                markForUndo();
                refreshTree();
                select(filter);
            }
        }
    }

    /**
     * Create a new folder.
     */
    protected void createNewFolder() {
        // Picks the target folder. With nothing selected it is the root; with a folder selected it
        // is that folder; with a filter selected it is the filter's parent. The new folder is then
        // selected so it opens in the edit area.
        ProfilingFilterStoreEntry selection = getFirstSelection();
        if (selection == null)
            selection = store.getRoot();
        else if (!selection.isDirectory())
            selection = selection.getParent();

        selection = store.addDirectory(selection, I18n._s("New Folder"), "");
        markForUndo();
        refreshTree();
        select(selection);
    }

    /**
     * Create a new filter
     */
    protected void createNewFilter(boolean classFilter) {
        // Uses the same target-folder rule as createNewFolder. The new filter starts with the
        // pattern "*" and the flag values false and true.
        ProfilingFilterStoreEntry selection = getFirstSelection();
        if (selection == null)
            selection = store.getRoot();
        else if (!selection.isDirectory())
            selection = selection.getParent();

        selection = classFilter ? store.addClassFilter(selection, I18n._s("New Class Filter"), "*", "", false, true)
                : store.addMethodFilter(selection, I18n._s("New Method Filter"), "*", "", false, true);
        markForUndo();
        refreshTree();
        select(selection);
    }

    /**
     * Create a new method-parameter
     */
    protected void createNewMethodParameter() {

        // The entry is added to the store first so that the wizard can edit it in place. If the
        // wizard is cancelled, the entry is deleted again without a snapshot, so the history never
        // contains it.
        ProfilingFilterStoreEntry selection = getFirstSelection();
        if (selection == null)
            selection = store.getRoot();
        else if (!selection.isDirectory())
            selection = selection.getParent();

        selection = store.addMethodParameter(selection, I18n._s("New Method Parameter"), "", "", 0x0,
                MethodParameterIncludeType.INCLUDE_OVERWRITTEN, (String[]) null, "", false, false, false, true);
        boolean created = MethodParameterWizard.openMPTWizardDialog(dlg.getShell(), selection, false, true);
        if (created) {
            markForUndo();
            refreshTree();
            select(selection);
        } else {
            store.delete(new ProfilingFilterStoreEntry[] { selection });
            refreshTree();
        }
    }

    /**
     * Create a new method definition
     */
    protected void createNewMethod() {

        ProfilingFilterStoreEntry selection = getFirstSelection();
        if (selection == null)
            selection = store.getRoot();
        else if (!selection.isDirectory())
            selection = selection.getParent();

        // Works like createNewMethodParameter, but creates the entry with -1 instead of 0x0 and
        // opens the wizard with its first flag set to true.
        selection = store.addMethodParameter(selection, I18n._s("New Method"), "", "", -1,
                MethodParameterIncludeType.INCLUDE_OVERWRITTEN, (String[]) null, "", false, false, false, true);
        boolean created = MethodParameterWizard.openMPTWizardDialog(dlg.getShell(), selection, true, true);
        if (created) {
            markForUndo();
            refreshTree();
            select(selection);
        } else {
            store.delete(new ProfilingFilterStoreEntry[] { selection });
            refreshTree();
        }
    }

    /*------------------------------------------------------------------------------------*/
    /* Helper                                                                             */
    /*------------------------------------------------------------------------------------*/
    /**
     * Selects the given entry
     */
    protected void select(ProfilingFilterStoreEntry selection) {
        // The second argument reveals the entry, expanding and scrolling as needed.
        filterViewer.setSelection(new StructuredSelection(selection), true);
    }

    /**
     * Selects the given entries
     */
    private void select(ProfilingFilterStoreEntry[] selection) {
        filterViewer.setSelection(new StructuredSelection(selection), true);
    }

    /**
     * Gets the first selected element as {@link ProfilingFilterStoreEntry}
     */
    private ProfilingFilterStoreEntry getFirstSelection() {
        // Returns null when nothing is selected, which callers treat as meaning the store root.
        return (ProfilingFilterStoreEntry) ((IStructuredSelection) filterViewer.getSelection()).getFirstElement();
    }

    /**
     * Gets all selected elements, or null if nothing is selected
     */
    private ProfilingFilterStoreEntry[] getSelection() {
        // Returns null, never an empty array, when nothing is selected; the entries keep the order
        // of the selection's iterator.
        IStructuredSelection selection = (IStructuredSelection) filterViewer.getSelection();
        if (selection == null || selection.size() == 0)
            return null;
        ProfilingFilterStoreEntry[] entries = new ProfilingFilterStoreEntry[selection.size()];
        Iterator<?> i = selection.iterator();
        int idx = 0;
        while (i.hasNext()) {
            entries[idx++] = (ProfilingFilterStoreEntry) i.next();
        }
        return entries;
    }

    /**
     * Gets the list of checked entries.
     */
    protected ProfilingFilterStoreEntry[] getCheckedFilters() {
        // Returns null in non-checked dialogs; otherwise it returns the checked entries collected
        // from the root, and the array can be empty.
        if (dlg.isCheckedDialog()) {
            ArrayList<ProfilingFilterStoreEntry> list = new ArrayList<ProfilingFilterStoreEntry>();
            findSelectedFilters(store.getRoot(), list);
            return list.toArray(new ProfilingFilterStoreEntry[list.size()]);
        }
        return null;
    }

    /**
     * Finds (recursive) all selected filters.
     */
    private void findSelectedFilters(ProfilingFilterStoreEntry root, List<ProfilingFilterStoreEntry> filters) {
        // Depth-first: a folder's selected descendants are added before the folder itself. For
        // example, a selected folder F holding a selected filter L yields [L, F]. Only children of
        // the dialog's entry type are visited.
        for (ProfilingFilterStoreEntry child : root.getChildren(dlg.getEntriesType())) {
            if (child.isDirectory()) {
                findSelectedFilters(child, filters);
                if (child.isSelected())
                    filters.add(child);
            } else {
                if (child.isSelected())
                    filters.add(child);
            }
        }
    }

    /**
     * Updates the toolbar state.
     */
    private void updateToolbarState() {
        // Expand and collapse need at least one top-level entry of the dialog's type. The create
        // actions are always enabled here, and the other actions follow the selection, which is
        // read once.
        actExpand.setEnabled(store.getRoot().getChildren(dlg.getEntriesType()).length > 0);
        actCollapse.setEnabled(store.getRoot().getChildren(dlg.getEntriesType()).length > 0);
        actUndo.setEnabled(history.canUndo());
        actRedo.setEnabled(history.canRedo());
        actNewClassFilter.setEnabled(true);
        actNewMethodParam.setEnabled(true);
        actNewMethodDef.setEnabled(true);
        actNewMethodFilter.setEnabled(true);
        actNewFolder.setEnabled(true);
        ProfilingFilterStoreEntry[] selection = getSelection();
        actDel.setEnabled(isValidDeletionSelection(selection));
        actExportAsJvmProf.setEnabled(isValidExportParamsSelection(selection));
        actExportAsCmdLine.setEnabled(isValidExportParamsSelection(selection));
        actSelLeafs.setEnabled(isValidSelectLeafsSelection(selection));
        actDuplicate.setEnabled(selection != null && selection.length == 1);
        actExport.setEnabled(selection != null && selection.length > 0);
        // import is only possible into at most one selected entry
        actImport.setEnabled(selection == null || selection.length <= 1);
        // ===========================================
        selection = getCheckedFilters();
        // The same OK rule as in updateCheckedState, evaluated on the checked entries rather than
        // the tree selection.
        dlg.setOkEnabled(isValidSelection(selection));
    }

    /**
     * Returns true, if the given selection contains at least one directory.
     */
    private boolean isValidSelectLeafsSelection(ProfilingFilterStoreEntry[] selection) {
        // True when at least one selected entry is a folder; null, empty and all-leaf selections
        // give false.
        if (selection != null && selection.length != 0) {
            for (ProfilingFilterStoreEntry item : selection) {
                if (item.isDirectory()) {
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Gets, whether the current selection is a valid deletion selection.
     */
    private boolean isValidDeletionSelection(ProfilingFilterStoreEntry[] selection) {
        // Removal is allowed when at least one of the entries that store.getSources returns for
        // the selection is not read-only.
        if (selection == null || selection.length == 0)
            return false;
        ProfilingFilterStoreEntry[] sources = store.getSources(selection);
        for (ProfilingFilterStoreEntry entry : sources) {
            if (!entry.isReadOnly())
                return true;
        }
        return false;
    }

    /**
     * Gets, whether the current selection is a valid selection for VM-Parameters export (method parameter or
     * method, but not filters).
     */
    private boolean isValidExportParamsSelection(ProfilingFilterStoreEntry[] selection) {
        // At least one selected entry must be a method parameter or a method definition; filters
        // and folders alone do not qualify.
        if (selection == null || selection.length == 0)
            return false;
        for (ProfilingFilterStoreEntry entry : selection) {
            if (entry.isMethodParameter() || entry.isMethodDefinition())
                return true;
        }
        return false;
    }

    /**
     * Gets whether the current selection is valid, which means that it contains filters and all selected filters are
     * valid.
     */
    private boolean isValidSelection(ProfilingFilterStoreEntry[] selection) {
        // Non-checked dialogs are always valid. In checked dialogs, an empty check set is valid
        // only when validEmptySelection was passed. Otherwise the checked entries must contain at
        // least one leaf, directly or inside a folder, and no invalid leaf. For example, only an
        // empty folder checked gives false.
        if (dlg.isCheckedDialog()) {
            if (emptySelection && (selection == null || selection.length == 0)) {
                return true;
            } else {
                return hasFilters(selection) && !hasErrorFilters(selection);
            }
        } else {
            return true;
        }
    }

    /**
     * Determines whether there are any problems with the given nodes (or its children).
     */
    private boolean hasErrorFilters(ProfilingFilterStoreEntry[] nodes) {
        // Only leaves are tested with isValid; folders count only through their descendants of the
        // dialog's entry type.
        if (nodes != null && nodes.length > 0) {
            for (ProfilingFilterStoreEntry node : nodes) {
                if (node.isDirectory()) {
                    if (hasErrorFilters(node.getChildren(dlg.getEntriesType()))) {
                        return true;
                    }
                } else {
                    if (!node.isValid()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Determines if there are any filters or method-parameter in the given list of nodes.
     */
    private boolean hasFilters(ProfilingFilterStoreEntry[] nodes) {
        // True on the first leaf found, searching checked folders recursively; folders that
        // contain only folders give false.
        if (nodes != null && nodes.length > 0) {
            for (ProfilingFilterStoreEntry node : nodes) {
                if (!node.isDirectory())
                    return true;
                if (hasFilters(node.getChildren(dlg.getEntriesType())))
                    return true;
            }
        }
        return false;
    }

    /**
     * Stores the current snapshot for undo/redo purposes.
     */
    protected void markForUndo() {
        // The snapshot is taken after the change, so the history holds the state that follows each
        // operation; the undo and redo buttons are refreshed right after.
        history.add(store);
        updateToolbarState();
    }

    /**
     * Exports the selected filters.
     */
    private void exportFilters() {
        // Writes the selected entries with all their types under a "ROOT" memento. A name not
        // already ending in ".spf" (case-sensitive) gets that suffix, so "a" becomes "a.spf".
        // FileNotFoundException is a subclass of IOException and has to be caught first to get its
        // own message.
        FileDialog fileDialog = new FileDialog(getShell(), SWT.SAVE);
        fileDialog.setFilterExtensions(new String[] { "*.spf", "*" });
        String fileName = fileDialog.open();
        if (fileName != null) {
            if (!fileName.endsWith(".spf")) {
                fileName += ".spf";
            }
            try {
                XMLMemento exportContext = XMLMemento.createWriteRoot("ROOT");
                store.exportEntries(exportContext, getSelection(), true, ProfilingFilterStoreEntry.EntryType.ALL);
                exportContext.save(new FileWriter(fileName));
            } catch (FileNotFoundException e) {
                MessageDialog.openError(getShell(), "Export failed!", "Export to '" + fileName + "' failed: "
                        + e.getMessage());
            } catch (IOException e) {
                MessageDialog.openError(getShell(), "Export failed!", "Writing to '" + fileName + "' failed: "
                        + e.getMessage());
            }
        }
    }

    /**
     * Imports filters from a file-dialog.
     */
    private void importFilters() {
        // The target is the first selected entry, or the root when nothing is selected; a leaf is
        // replaced by its parent. The ".spf" suffix is appended to any chosen name that lacks it.
        FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
        fileDialog.setFilterExtensions(new String[] { "*.spf", "*" });
        String fileName = fileDialog.open();
        if (fileName != null) {
            ProfilingFilterStoreEntry toImportTo;
            ProfilingFilterStoreEntry[] selection = getSelection();
            if (selection == null || selection.length == 0) {
                toImportTo = store.getRoot();
            } else {
                toImportTo = selection[0];
            }
            if (!toImportTo.isDirectory()) {
                toImportTo = toImportTo.getParent();
            }
            if (!fileName.endsWith(".spf")) {
                fileName += ".spf";
            }
            importFilters(fileName, toImportTo);
        }
    }

    /**
     * Imports the filter file into the given store-entry
     */
    private void importFilters(String fileName, ProfilingFilterStoreEntry toImportTo) {
        // Any failure while reading or importing is shown in an error dialog; on success, one
        // snapshot is recorded and the imported entries are selected.
        try {
            XMLMemento exportContext = XMLMemento.createReadRoot(new FileReader(fileName));
            ProfilingFilterStoreEntry[] selection = store.importEntries(exportContext, toImportTo,
                    ProfilingFilterStoreEntry.EntryType.ALL);
            markForUndo();
            refreshTree();
            select(selection);
        } catch (FileNotFoundException e) {
            MessageDialog.openError(getShell(), "Import failed!", "Could not find '" + fileName + "': "
                    + e.getMessage());
        } catch (Exception e) {
            MessageDialog.openError(getShell(), "Export failed!", "Reading from '" + fileName + "' failed: "
                    + e.getMessage());
        }
    }

    /**
     * Imports the filter files into the given store-entry
     */
    private void importFilters(File[] files, ProfilingFilterStoreEntry toImportTo) {
        // Imports every dropped file into the same folder and records a single undo snapshot for
        // the whole drop, then selects every imported entry.
        try {
            List<ProfilingFilterStoreEntry> selection = new ArrayList<ProfilingFilterStoreEntry>();
            for (File file : files) {
                XMLMemento exportContext = XMLMemento.createReadRoot(new FileReader(file));
                ProfilingFilterStoreEntry[] imported = store
                        .importEntries(exportContext, toImportTo, ProfilingFilterStoreEntry.EntryType.ALL);
                for (ProfilingFilterStoreEntry e : imported) {
                    selection.add(e);
                }
            }
            markForUndo();
            refreshTree();
            select(selection.toArray(new ProfilingFilterStoreEntry[selection.size()]));
        } catch (FileNotFoundException e) {
            MessageDialog.openError(getShell(), "Import failed!", e.getMessage());
        } catch (Exception e) {
            MessageDialog.openError(getShell(), "Export failed!", e.getMessage());
        }
    }

    /*------------------------------------------------------------------------------------*/
    /* INNER CLASSES                                                                      */
    /*------------------------------------------------------------------------------------*/

    private final class TreeContentProviderImpl implements ITreeContentProvider {

        /**
         * With folder selection on, a selected folder returns null and so appears as a closed
         * leaf; otherwise a folder returns its children of the dialog's entry type. Leaves always
         * return null.
         */
        public Object[] getChildren(Object element) {
            ProfilingFilterStoreEntry entry = (ProfilingFilterStoreEntry) element;
            if (folderSelection) {
                return (entry.isDirectory() && !entry.isSelected()) ? entry.getChildren(dlg.getEntriesType()) : null;
            } else {
                return entry.isDirectory() ? entry.getChildren(dlg.getEntriesType()) : null;
            }
        }

        public Object getParent(Object element) {
            return ((ProfilingFilterStoreEntry) element).getParent();
        }

        /**
         * Must agree with getChildren, or the viewer would show expand arrows that open onto
         * nothing. A folder counts only if it has at least one child of the dialog's type and,
         * with folder selection on, is not selected.
         */
        public boolean hasChildren(Object element) {
            ProfilingFilterStoreEntry entry = (ProfilingFilterStoreEntry) element;

            if (folderSelection) {
                return (entry.isDirectory() && !entry.isSelected()) && (entry.getChildren(dlg.getEntriesType()) != null)
                        && (entry.getChildren(dlg.getEntriesType()).length > 0);
            } else {
                return (entry.isDirectory()) && (entry.getChildren(dlg.getEntriesType()) != null)
                        && (entry.getChildren(dlg.getEntriesType()).length > 0);
            }
        }

        /**
         * Top-level elements come from the store root's children of the dialog's type, with an
         * empty array when that is null.
         */
        public Object[] getElements(Object inputElement) {
            return (store.getRoot().getChildren(dlg.getEntriesType()) != null) ? store.getRoot().getChildren(
                    dlg.getEntriesType()) : new Object[0];
        }

        public void dispose() {
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }
    }

    /**
     * The images are fetched once for each provider. Each kind of entry has a plain image, an
     * error overlay and a read-only overlay, except folders, which have no error image.
     */
    private final class TreeLabelProvider extends LabelProvider {

        private final Image folderOpenedImage = ProfilingIconsPlugin.getImage("decorators/folder_opened.gif");
        private final Image folderOpenedImageReadOnly = ProfilingIconsPlugin.getComposedImage(folderOpenedImage,
                "decorators/dec_read_only.gif");
        private final Image folderClosedImage = ProfilingIconsPlugin.getImage("decorators/folder_closed.gif");
        private final Image folderClosedImageReadOnly = ProfilingIconsPlugin.getComposedImage(folderClosedImage,
                "decorators/dec_read_only.gif");
        private final Image classFilterImage = ProfilingIconsPlugin.getImage("navigation/class_filter.gif");
        private final Image classFilterImageError = ProfilingIconsPlugin.getComposedImage(classFilterImage,
                "decorators/dec_error.gif");
        private final Image classFilterImageReadOnly = ProfilingIconsPlugin.getComposedImage(classFilterImage,
                "decorators/dec_read_only.gif");
        private final Image methodFilterImage = ProfilingIconsPlugin.getImage("navigation/method_filter.gif");
        private final Image methodFilterImageError = ProfilingIconsPlugin.getComposedImage(methodFilterImage,
                "decorators/dec_error.gif");
        private final Image methodFilterImageReadOnly = ProfilingIconsPlugin.getComposedImage(methodFilterImage,
                "decorators/dec_read_only.gif");
        private final Image methodParameterImage = ProfilingIconsPlugin.getImage("types/parameter.gif");
        private final Image methodParameterImageError = ProfilingIconsPlugin.getComposedImage(methodParameterImage,
                "decorators/dec_error.gif");
        private final Image methodParameterImageReadOnly = ProfilingIconsPlugin.getComposedImage(methodParameterImage,
                "decorators/dec_read_only.gif");
        private final Image methodDefImage = ProfilingIconsPlugin.getImage("types/method_body.gif");
        private final Image methodDefImageError = ProfilingIconsPlugin.getComposedImage(methodDefImage,
                "decorators/dec_error.gif");
        private final Image methodDefImageReadOnly = ProfilingIconsPlugin.getComposedImage(methodDefImage,
                "decorators/dec_read_only.gif");

        public TreeLabelProvider() {
        }

        /**
         * A folder's icon follows its expanded state. For the other kinds, an invalid entry always
         * gets the error overlay, even when it is read-only. Kinds are tested in a fixed order,
         * and an entry matching none of them gets no image.
         */
        public Image getImage(Object element) {
            ProfilingFilterStoreEntry entry = (ProfilingFilterStoreEntry) element;
            if (entry.isDirectory()) {
                return filterViewer.getExpandedState(element) ? (entry.isReadOnly() ? folderOpenedImageReadOnly
                        : folderOpenedImage) : (entry.isReadOnly() ? folderClosedImageReadOnly : folderClosedImage);
            } else if (entry.isClassFilter()) {
                return (entry.isValid()) ? (entry.isReadOnly() ? classFilterImageReadOnly : classFilterImage)
                        : classFilterImageError;
            } else if (entry.isMethodFilter()) {
                return (entry.isValid()) ? (entry.isReadOnly() ? methodFilterImageReadOnly : methodFilterImage)
                        : methodFilterImageError;
            } else if (entry.isMethodParameter()) {
                return (entry.isValid()) ? (entry.isReadOnly() ? methodParameterImageReadOnly : methodParameterImage)
                        : methodParameterImageError;
            } else if (entry.isMethodDefinition()) {
                return (entry.isValid()) ? (entry.isReadOnly() ? methodDefImageReadOnly : methodDefImage)
                        : methodDefImageError;
            }
            return null;
        }

        public String getText(Object element) {
            return ((ProfilingFilterStoreEntry) element).getName();
        }
    }

    /**
     * Entries of the same kind compare by name with String.compareTo, which is case-sensitive, so
     * "Z" comes before "b". A folder against a leaf returns 1, so folder "A" still sorts after
     * filter "Z".
     */
    private final class ComparatorImpl extends ViewerComparator {
        @Override
        public int compare(Viewer viewer, Object e1, Object e2) {
            ProfilingFilterStoreEntry entry1 = (ProfilingFilterStoreEntry) e1;
            ProfilingFilterStoreEntry entry2 = (ProfilingFilterStoreEntry) e2;
            if ((entry1.isDirectory() && entry2.isDirectory()) || (!entry1.isDirectory() && !entry2.isDirectory())) {
                return entry1.getName().compareTo(entry2.getName());
            } else {
                return entry1.isDirectory() ? 1 : -1;
            }
        }
    }

    private class NodeDragListener extends DragSourceAdapter {
        /**
         * A drag starts only with a non-empty selection. No data is filled in for the drop; the
         * drop side reads the viewer's current selection instead.
         */
        public void dragStart(DragSourceEvent event) {
            TreeSelection selection = (TreeSelection) filterViewer.getSelection();
            event.doit = !selection.isEmpty();
        }
    }

    private class NodeDropAdaptor extends ViewerDropAdapter {
        final NodeTransfer N_TRANSFER = NodeTransfer.getInstance();
        final FileTransfer F_TRANSFER = FileTransfer.getInstance();
        /**
         * Set by validateDrop and read by performDrop, which uses it to decide whether files or
         * tree entries were dropped.
         */
        private TransferData currentTransderType;

        protected NodeDropAdaptor(Viewer viewer) {
            super(viewer);
        }

        /**
         * For a drop before a folder, the folder's parent is used as the target. Files dropped
         * onto empty space go into a new root folder named after the current time. Moved entries
         * are reselected, and a snapshot is recorded only when store.move returns entries. The
         * method returns true in every case.
         */
        public boolean performDrop(Object data) {
            if (F_TRANSFER.isSupportedType(currentTransderType)) {
                File[] files = getFiles((String[]) data);
                if (files != null && files.length > 0) {
                    ProfilingFilterStoreEntry target = (ProfilingFilterStoreEntry) getCurrentTarget();
                    if (target != null) {
                        if (target.isDirectory() && getCurrentLocation() == ViewerDropAdapter.LOCATION_BEFORE) {
                            target = target.getParent();
                        }
                        importFilters(files, target);
                    } else {
                        // to the root element
                        String importDir = "import_"
                                + new SimpleDateFormat("yyyy.MM.dd'_'HH:mm:ss").format(new Date(System
                                        .currentTimeMillis()));
                        target = store.addDirectory(store.getRoot(), importDir, "Imported filters");
                        importFilters(files, target);
                    }
                }
            } else if (N_TRANSFER.isSupportedType(currentTransderType)) {
                ProfilingFilterStoreEntry[] nodes = getSelection();
                ProfilingFilterStoreEntry target = (ProfilingFilterStoreEntry) getCurrentTarget();
                if (target != null) {
                    if (target.isDirectory() && getCurrentLocation() == ViewerDropAdapter.LOCATION_BEFORE) {
                        target = target.getParent();
                    }
                    nodes = store.move(nodes, target);
                    refreshTree();
                    if (nodes != null && nodes.length > 0) {
                        filterViewer.setSelection(new StructuredSelection(nodes), true);
                        markForUndo();
                    }
                }
            }
            return true;
        }

        /**
         * Files are accepted on any target. Moved entries must pass checkTarget, so they cannot be
         * dropped onto empty space or into one of the dragged entries.
         */
        public boolean validateDrop(Object target, int operation, TransferData transferType) {
            if (NodeTransfer.getInstance().isSupportedType(transferType)) {
                currentTransderType = transferType;
                return checkTarget(target);
            } else if (FileTransfer.getInstance().isSupportedType(transferType)) {
                currentTransderType = transferType;
                return true;
            } else {
                return false;
            }
        }

        /**
         * Checks, whether the target is valid, i.e. not inside one of the dragged entries.
         */
        private boolean checkTarget(Object target) {
            // Walks up from the target's folder and stops at the entry with no parent, rejecting
            // the drop when it meets a dragged entry. For example, dragging folder A onto a filter
            // in A/B starts at B, then reaches A, which is in the set, so the drop is rejected. A
            // null target or an empty selection also gives false.
            if (target != null) {
                ProfilingFilterStoreEntry dir = (ProfilingFilterStoreEntry) target;
                if (!dir.isDirectory())
                    dir = dir.getParent();
                ProfilingFilterStoreEntry[] selection = getSelection();
                if (selection != null && selection.length > 0) {
                    Set<ProfilingFilterStoreEntry> lookupCache = new HashSet<ProfilingFilterStoreEntry>(Arrays
                            .asList(selection));
                    while (dir.getParent() != null) {
                        if (lookupCache.contains(dir))
                            return false;
                        dir = dir.getParent();
                    }
                    return true;
                }

            }
            return false;
        }

        /**
         * Extracts all existing filter files from a given list of path names
         */
        private File[] getFiles(String[] files) {
            // Keeps only paths that exist, are regular files and end in ".spf" in any case, so
            // "F.SPF" passes. A null or empty input gives an empty array.
            if (files != null && files.length != 0) {
                ArrayList<File> fileList = new ArrayList<File>();
                for (String path : files) {
                    File file = new File(path);
                    String filename = file.getName().toLowerCase();
                    if (file.exists() && file.isFile() && filename.endsWith(".spf")) {
                        fileList.add(file);
                    }
                }
                return fileList.toArray(new File[fileList.size()]);
            }
            return new File[0];
        }

    }

    /**
     * A marker transfer type registered once with SWT under a fixed name, so that drags inside
     * this tree are recognized. It carries no entry data, and nativeToJava always returns the same
     * constant string, because the drop reads the selection instead.
     */
    private static class NodeTransfer extends ByteArrayTransfer {

        private static NodeTransfer instance = new NodeTransfer();
        private static final String TYPE_NAME = "sapjvm-profiler-filter-node";
        private static final int TYPEID = registerType(TYPE_NAME);

        public static NodeTransfer getInstance() {
            return instance;
        }

        protected int[] getTypeIds() {
            return new int[] { TYPEID };
        }

        protected String[] getTypeNames() {
            return new String[] { TYPE_NAME };
        }

        protected Object nativeToJava(TransferData transferData) {
            return "SAPJVM";
        }
    }
}
