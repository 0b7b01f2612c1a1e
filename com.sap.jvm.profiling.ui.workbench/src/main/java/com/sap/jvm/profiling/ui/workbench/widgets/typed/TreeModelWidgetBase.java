package com.sap.jvm.profiling.ui.workbench.widgets.typed;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.profiling.presentation.typed.TypedTreeModel;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.ui.properties.dialog.ProfilingPropertiesDialog;
import com.sap.jvm.profiling.ui.viewer.models.SWTLinkListener;
import com.sap.jvm.profiling.ui.widgets.models.typed.CancelListener;
import com.sap.jvm.profiling.ui.widgets.models.typed.SWTTreeModelWidget;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.profiling.ui.workbench.util.ActionRecorder;
import com.sap.jvm.profiling.ui.workbench.views.typeexplorer.PropertiesDialogHandlerImpl;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ActionProvider.ActionSetOrAction;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ActionProvider.MenuAction;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ActionProvider.ToolBarAction;
import com.sap.jvm.profiling.viewer.tree.TreeModel;
import com.sap.jvm.profiling.viewer.tree.TreeModelItem;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Base class for all widgets that display a tree model.
 *
 */
public abstract class TreeModelWidgetBase<T extends ActionProvider> extends SWTTreeModelWidget implements ResourceControllerViewWidget, SWTLinkListener {

	private final TreeResourceController controller;
	/**
	 * Notified in insertion order by show. Duplicates are kept, and remove drops only the first
	 * equal entry.
	 */
	private final ArrayList<ShowControllerListener> listeners;
    /**
     * Stays null until setStatusLineManager is called, and updateStatusBar does nothing while it
     * is null.
     */
    private IStatusLineManager statusLineManager;
    protected final T actions;

	protected TreeModelWidgetBase (TreeResourceController controller, Composite parent, int style, T actionProvider) {
		// Unlike the table widget, the caller's style reaches the tree control unchanged. The cast
		// requires the model to be a TypedTreeModel.
		super(parent, style, ProfilingWorkbenchPlugin.getDefault().getOsThemeSpec(), ((TypedTreeModel) controller.getModel()).getTitle());
		this.controller = controller;
		this.actions = actionProvider;
		// The provider gets this widget before any action is added. No selection mode is given to
		// it here.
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
	
    /**
     * Changes the label of an action.
     * @param action the action whose label is to be changed
     * @param newLabel the new label for the action
     */
	protected final void add(MenuAction action, String newLabel) {
	    this.actions.change(action, newLabel);
	}
	
    /**
     * Changes the label of an action.
     * @param action the action whose label is to be changed
     * @param newTooltip the new tooltip for the action
     */
    protected final void add(ToolBarAction action, String newTooltip) {
        this.actions.change(action, newTooltip);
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
    public void init(CancelListener cancelListener) {
        // Only a model that has no viewer yet is initialized, so a second call does not bind the
        // same model twice.
        if (controller.getModel().getViewer() == null) {
            init(controller.getModel(), ProfilingWorkbenchPlugin.getDefault().getThemeSpec(), cancelListener);
        }
    }
    
    @Override
    public final void setStatusLineManager(IStatusLineManager status) {
        this.statusLineManager = status;
    }
    
    @Override
    public final void show(ResourceController tobeShown){
        // Does not display the controller itself. It records the opening and hands the controller
        // to every registered listener.
        ActionRecorder.viewOpened(tobeShown);
        for (ShowControllerListener listener : listeners) {
            listener.show(tobeShown);
        } 
    }
    
    @Override
    public final void addShowControllerListener(ShowControllerListener showControllerListener) {
        listeners.add(showControllerListener);
    }
    
    @Override
    public final boolean removeShowControllerListener(ShowControllerListener showControllerListener) {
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
	public void selectionChanged(TreeModel model, TreeModelItem[] selectedItems) {
		super.selectionChanged(model, selectedItems);
		// Keeps the selection count in the status line current after every selection change.
		updateStatusBar();
	}
	
	@Override
	public void columnsChanged(TreeModel model) {
		super.columnsChanged(model);
		updateStatusBar();
	}
    
    public boolean linkFollowed(Object patternData) {
	    return showSources(patternData);
    }
	
	@Override
    public final void updateStatusBar() {
        // No message is set before the tree exists. The count covers selected items only, so two
        // selected nodes give "2 selected" whatever their children.
        if (statusLineManager != null && treeCreated){
            TypedTreeModel model = getModel();
            TreeModelItem[] selection = model.getSelectedItems();
            statusLineManager.setMessage(I18n._ss("nr of entries selected", "{0} selected", new Object[]{selection.length}));
        }
    }
	
    protected void showProperties(Object rawTypeSelection) {
        // There is no parameter special case here. Every selection opens the properties dialog for
        // the widget's session.
        ProfilingPropertiesDialog.openDialog(ProfilingWorkbenchPlugin.getShell(), new PropertiesDialogHandlerImpl(rawTypeSelection, this.getResourceName().getSession()));
    }
    
    protected boolean showSources(Object rawTypeSelection) {
        return WidgetUtils.showSources(rawTypeSelection, this.getModel().getResourceName().getSession());
    }

	@Override
	public ResourceController getController() {
		return controller;
	}

    @Override
    public void updateTheme(RendererThemeSpec theme) {
        TypedTreeModel model = getModel();
        if (model != null) {
            model.changeTheme(theme);
            // Switching redraw off and on again makes the control repaint with the changed theme.
            setRedraw(false);
            setRedraw(true);
        }
    }
    
    @Override
    public IAction getSelectAllAction() {
        // A new action is built on every call, and its checks run when it is triggered.
        IAction selectAll = new Action(){
            @Override
            public void run() {
                // When the search box has focus, CTRL+A selects its text instead of tree items.
                if(searchBoxHasFocus()){
                    selectAllInSearchBox();
                    return;
                }
                // A tree created with SWT.SINGLE leaves the selection unchanged.
                if((getTree().getStyle() & SWT.SINGLE) == SWT.SINGLE){
                    // single selection trees cannot select all rows
                    return;
                }
                TypedTreeModel model = getModel();
                if (model != null) {
                    model.selectAll();
                }
            }
        };
        return selectAll;
    }
    
    @Override
    protected void addToContextMenu(IMenuManager menu) {
        // Base entries come first and the provider's actions are appended after them.
        super.addToContextMenu(menu);
        actions.fillInContextMenu(menu);
    }

    @Override
    protected void addToToolBarEnd(ToolBarManager toolBarMgr) {
        super.addToToolBarEnd(toolBarMgr);
        actions.fillInToolBar(toolBarMgr);
    }

    @Override
    public final String getIconKey() {
        return controller.getModel().getIconKey();
    }
    
    @Override
    public void updateForTimeZoneChange() {
        // Invalidates the whole client area including children, and update paints it at once
        // instead of waiting for the event loop.
        redraw(0, 0, this.getSize().x, this.getSize().y, true);
        update();
    }

}
