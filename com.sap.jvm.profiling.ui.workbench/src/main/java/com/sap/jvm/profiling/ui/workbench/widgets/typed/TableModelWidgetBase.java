/*
 * Adapts the SWT table widget to the workbench view contract for a TableResourceController.
 * Context-menu and toolbar entries are routed through the injected ActionProvider, and show
 * requests are passed to each registered ShowControllerListener. Selection and column changes
 * refresh the status line with the number of selected rows, but only after a status line manager
 * has been set and the table items exist. The toolbar also gets a compare action: it asks the user
 * for another table controller and opens the comparison result in an editor.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.typed;

import com.sap.jvm.profiling.controller.ColumnResourceController;
import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.core.type.IpAddress;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;
import com.sap.jvm.profiling.presentation.typed.entries.NormalParameterSpec;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.properties.dialog.ProfilingPropertiesDialog;
import com.sap.jvm.profiling.ui.viewer.models.SWTLinkListener;
import com.sap.jvm.profiling.ui.widgets.dialogs.CompareSelectionDialog;
import com.sap.jvm.profiling.ui.widgets.models.typed.CancelListener;
import com.sap.jvm.profiling.ui.widgets.models.typed.SWTTableModelWidget;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.profiling.ui.workbench.util.ActionRecorder;
import com.sap.jvm.profiling.ui.workbench.views.ResourceControllerEditor;
import com.sap.jvm.profiling.ui.workbench.views.typeexplorer.PropertiesDialogHandlerImpl;
import com.sap.jvm.profiling.ui.workbench.widgets.net.NetworkAddressLookupHandler;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ActionProvider.ActionSetOrAction;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ActionProvider.MenuAction;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ActionProvider.ToolBarAction;
import com.sap.jvm.profiling.viewer.table.TableModel;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Base class for all widgets that display a table model.
 *
 */
public abstract class TableModelWidgetBase<T extends ActionProvider> extends SWTTableModelWidget implements ResourceControllerViewWidget, SWTLinkListener {

    /**
     * Source of the model's icon key, of the viewer check in init, and the left side of every
     * comparison.
     */
    private final TableResourceController controller; 
	/**
	 * show notifies these in insertion order. add does not reject duplicates, so a listener added
	 * twice is called twice.
	 */
	private final ArrayList<ShowControllerListener> listeners;
    /**
     * Stays null until setStatusLineManager is called; updateStatusBar does nothing while it is
     * null.
     */
    private IStatusLineManager statusLineManager;
    /**
     * Holds the menu and toolbar actions; the constructor registers this widget with it.
     */
    protected final T actions;

	protected TableModelWidgetBase (TableResourceController controller, Composite parent, int style, T actionProvider) {
		// The caller's style is not passed on: the superclass always gets SWT.MULTI. The
		// controller's model must be a TypedTableModel, otherwise this cast throws
		// ClassCastException.
		super(parent, SWT.MULTI, ProfilingWorkbenchPlugin.getDefault().getOsThemeSpec(), ((TypedTableModel) controller.getModel()).getTitle(), ProfilingWorkbenchPlugin.getDefault().useSimpleText());
		this.controller = controller;
		this.actions = actionProvider;
		// The test is exact equality, so SWT.SINGLE gives true, but SWT.SINGLE | SWT.BORDER gives
		// false.
		this.actions.setSingleSelection(style == SWT.SINGLE);
		this.actions.setWidget(this);
		
		// Add link listener
		addLinkListener(this);
		
		// Create listeners list
		this.listeners = new ArrayList<ShowControllerListener>();
	}
	
	/**
	 * Adds an action. Depending on the argument's nature, it will be added to the context menu, to the toolbar, or both.
	 * @param action the action to add
	 */
	protected void add(ActionSetOrAction action) {
	    this.actions.add(action);
	}
	
    public final void change(MenuAction item, String newText) {
        actions.change(item, newText);
    }

    public final void change(ToolBarAction action, String newMenu) {
        actions.change(action, newMenu);
    }

    /**
     * Removes an action. Depending on the argument's nature, it will be removed from the context menu, from the toolbar, or both.
     * @param action the action to remove
     */
    public final void remove(ActionSetOrAction action) {
        actions.remove(action);
    }

    /**
     * Removes many actions at a given position of the context menu, in a single call. Depending on the arguments' nature, they will be removed from the context menu, from the toolbar, or both.
     * @param slot the slot that holds the actions
     * @param actions the actions to remove in a single call
     */
    public final void removeBySlot(int slot, ActionSetOrAction ... actions) {
        this.actions.removeBySlot(slot, actions);
    }

    @Override
    protected void addToContextMenu(IMenuManager menu) {
        super.addToContextMenu(menu);
        // Superclass entries come first, and the provider's entries are appended after them.
        actions.fillInContextMenu(menu);
    }

    @Override
    protected void addToToolBarEnd(ToolBarManager toolBarMgr) {
        super.addToToolBarEnd(toolBarMgr);
        // The toolbar ends up with the superclass items, then the compare action, then the
        // provider's items.
        addCompareAction(toolBarMgr);
        actions.fillInToolBar(toolBarMgr);
    }
    
    @Override
    public void init(CancelListener cancelListener) {
        // A model that already has a viewer is not initialised again, so a repeated init call is a
        // no-op.
        if (controller.getModel().getViewer() == null) {
            init(controller.getModel(), ProfilingWorkbenchPlugin.getDefault().getThemeSpec(), cancelListener);
        }
    }
    
    @Override
    public final void setStatusLineManager(IStatusLineManager status) {
        statusLineManager = status;
    }

    @Override
    public final void show(ResourceController tobeShown){
        // The view is recorded before any listener runs; with no listeners, recording is the only
        // effect.
        ActionRecorder.viewOpened(tobeShown);
        for(ShowControllerListener listener : listeners){
            listener.show(tobeShown);
        }
    }
    
    @Override
    public final void addShowControllerListener(ShowControllerListener showControllerListener) {
        listeners.add(showControllerListener);
    }
    
    @Override
    public final boolean removeShowControllerListener(ShowControllerListener showControllerListener) {
        // Returns true only if the listener was registered, and removes one occurrence per call.
        return listeners.remove(showControllerListener);
    }

    @Override
    public Composite getComposite () {
        return this;
    }

    @Override
    public String getViewTitle() {
        return getTitle();
    }


	@Override
	public final ResourceName getResourceName() {
		return getModel().getResourceName();
	}

	@Override
	public void selectionChanged(TableModel model, int[] selectedItemIds) {
		super.selectionChanged(model, selectedItemIds);
		updateStatusBar();
	}

	@Override
	public void columnsChanged(TableModel model) {
		super.columnsChanged(model);
		updateStatusBar();
	}

    /**
     * A followed link is treated as a request to open the sources of the link's data, and that
     * result is returned.
     */
    public boolean linkFollowed(Object patternData) {
	    return showSources(patternData);
    }

	@Override
    public final void updateStatusBar() {
        // itemsCreated keeps the selection from being read before the table items exist.
        if (statusLineManager != null && itemsCreated){
            TypedTableModel model = getModel();
            int[] selection = model.getSelectedItemIds();
            // For example, three selected item ids produce the localized form of "3 selected".
            statusLineManager.setMessage(I18n._ss("nr of entries selected", "{0} selected", new Object[]{selection.length}));
        }
    }
    
    protected void showProperties(Object rawTypeSelection) {
        if (rawTypeSelection instanceof NormalParameterSpec) {
            // Parameters are not real types, we should call the "show details" action directly
            actions.getActionMethod(actions.SHOW_PARAMETER_DEFINITION).invoke(actions);
        } else {
            // Any other selection opens the properties dialog, bound to the session of this
            // widget's resource name.
            ProfilingPropertiesDialog.openDialog(ProfilingWorkbenchPlugin.getShell(), new PropertiesDialogHandlerImpl(rawTypeSelection, this.getResourceName().getSession()));
        }
    }
    
    protected boolean showSources(Object rawTypeSelection) {
        // Uses the same session as getResourceName and returns whatever WidgetUtils reports.
        return WidgetUtils.showSources(rawTypeSelection, this.getModel().getResourceName().getSession());
    }
    
    protected void showResolvedAddress(IpAddress ipAddress){
        ProfilingPropertiesDialog.openDialog(ProfilingWorkbenchPlugin.getShell(), new NetworkAddressLookupHandler(ipAddress));
    }

    @Override
    public ResourceController getController() {
        return controller;
    }
    
    @Override
    public void updateTheme(RendererThemeSpec theme) {
        TypedTableModel model = getModel();
        if (model != null) {
            model.changeTheme(theme);
            // Turning redraw off and on again forces a repaint with the new theme. With no model,
            // the theme is ignored.
            setRedraw(false);
            setRedraw(true);
        }
    }
    
    @Override
    public IAction getSelectAllAction() {
        IAction selectAll = new Action(){
            @Override
            public void run() {
                // When the search box has focus, Ctrl+A selects its text instead of rows.
                if(searchBoxHasFocus()){
                    selectAllInSearchBox();
                    return;
                }
                // Tests the style bit of the actual table, which decides whether rows may be
                // selected in bulk.
                if((getTable().getStyle() & SWT.SINGLE) == SWT.SINGLE){
                    // single selection tables cannot select all rows
                    return;
                }
                TypedTableModel model = getModel();
                if (model != null) {
                    model.selectAll();
                }
            }
        };
        return selectAll;
    }

    @Override
    public final String getIconKey() {
        return controller.getModel().getIconKey();
    }

    /**
     * Adds a "compare" action.
     */
    protected void addCompareAction(ToolBarManager toolBarMgr) {
        final Action compareTool = new Action(I18n._ts(I18n.TextType.XMIT, "Compare with other view")){
            @Override
            public void run() {
                // A null result means the dialog was closed without a choice. Any other result is
                // cast, so it must be a TableResourceController.
                TableResourceController otherController = (TableResourceController) CompareSelectionDialog.open(ProfilingWorkbenchPlugin.getActiveWorkbenchWindow(), controller);
                if (otherController == null){
                    return;
                }
                try {
                    // A successful comparison opens in the editor. An IOException is only written
                    // to the trace, and no dialog is shown.
                    ResourceController<?> compResult = (ResourceController<?>) controller.getComparison((ColumnResourceController) otherController);
                    ResourceControllerEditor.showController(compResult);
                } catch (IOException e) {
                    Trace.error("Error while getting table comparison.", e);
                }

            }
        };
        compareTool.setImageDescriptor(ProfilingIconsPlugin.getImageDescriptor("profiling/compare_tiny.png"));
        // JFace uses the definition id to tie this action to the workbench command with that id,
        // so the command's key binding can trigger it.
        compareTool.setActionDefinitionId("com.sap.jvm.profiling.compareWithOtherEditor");
        // The action is registered with the widget before it is placed on the toolbar.
        registerAction(compareTool);
        toolBarMgr.add(compareTool);
    }
    
    @Override
    public void updateForTimeZoneChange() {
        // Redraws the whole client area, including children, and update() paints at once so that
        // time-dependent text uses the new offset.
        redraw(0, 0, this.getSize().x, this.getSize().y, true);
        update();
    }
}
