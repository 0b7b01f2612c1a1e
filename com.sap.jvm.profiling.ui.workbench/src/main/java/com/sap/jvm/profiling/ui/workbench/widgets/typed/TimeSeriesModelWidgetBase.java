package com.sap.jvm.profiling.ui.workbench.widgets.typed;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.TimeSeriesResourceController;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.util.GeneralTimeSeries;
import com.sap.jvm.profiling.ui.widgets.dialogs.MonitoringBoardDialogContentHandler;
import com.sap.jvm.profiling.ui.widgets.models.typed.CancelListener;
import com.sap.jvm.profiling.ui.widgets.models.typed.SWTTimeSeriesModelWidget;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.profiling.ui.workbench.util.ActionRecorder;
import com.sap.jvm.profiling.ui.workbench.widgets.monitoring.MonitoringBoardContentHandler;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ActionProvider.ActionSetOrAction;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ActionProvider.MenuAction;
import com.sap.jvm.profiling.ui.workbench.widgets.typed.ActionProvider.ToolBarAction;

import java.util.ArrayList;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Base class for all widgets that display a timeseries model.
 *
 */
public abstract class TimeSeriesModelWidgetBase <T extends ActionProvider> extends SWTTimeSeriesModelWidget  implements ResourceControllerViewWidget {

    private final TimeSeriesResourceController controller;
    private final ArrayList<ShowControllerListener> listeners;
    protected final T actions;

    
    protected TimeSeriesModelWidgetBase (TimeSeriesResourceController controller, Composite parent, int style, T actionProvider) {
        // Always created with SWT.MULTI, and the action provider is given no selection mode here.
        super(parent, SWT.MULTI, ProfilingWorkbenchPlugin.getDefault().getOsThemeSpec(), controller.getModel().getTitle());
        this.controller = controller;
        this.actions = actionProvider;
        // The provider gets this widget before any action is added, so the calls below can reach
        // it.
        this.actions.setWidget(this);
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
    protected void addToContextMenu(IMenuManager menu) {
        super.addToContextMenu(menu);
        actions.fillInContextMenu(menu);
    }

    @Override
    protected void addToToolBarEnd(ToolBarManager toolBarMgr) {
        super.addToToolBarEnd(toolBarMgr);
        actions.fillInToolBar(toolBarMgr);
    }
    
// {{{ controller interface methods
    @Override
    public void addShowControllerListener(ShowControllerListener showControllerListener) {
        // Unlike the table and tree widgets, these listener methods are not final. Duplicates are
        // kept, and remove drops only the first equal entry.
        listeners.add(showControllerListener);
    }
    
    @Override
    public boolean removeShowControllerListener(ShowControllerListener showControllerListener) {
        return listeners.remove(showControllerListener);
    }

    /**
     * set the status line manager.
     * @param status the status line manager, ignored
     */
    @Override
    public void setStatusLineManager(IStatusLineManager status) {
        // We do not yet have anything to show in the status line manager
    }

    @Override
    public Composite getComposite () { return this; }
    
    @Override
    public String getViewTitle() { return getTitle(); }

    /** @see ResourceControllerViewWidget#getIconKey() */
    @Override
    public String getIconKey() { return "views/graph.gif"; }

    @Override
    public ResourceName getResourceName() { return controller.getModel().getResourceName(); }

    @Override
    public void updateStatusBar() {
        // nothing to update here -> empty method
    }
    
    @Override
    public ResourceController getController() {
        return controller;
    }
    // }}}

    @Override
    public void show(ResourceController toShow) {
        // Does not display the controller itself. It records the opening and hands the controller
        // to every listener in insertion order.
        ActionRecorder.viewOpened(toShow);
        for (ShowControllerListener listener : listeners) {
            listener.show(toShow);
        } 
    }
	
    @Override
    public void updateTheme(RendererThemeSpec theme) {
        // The model is read from the controller, not from the widget, and the null check guards
        // the controller's result.
        TypedTimeSeriesModel model = controller.getModel();
        if (model != null) {
            model.changeTheme(theme);
            // Switching redraw off and on again makes the control repaint with the changed theme.
            setRedraw(false);
            setRedraw(true);
        }
    }
    
    /**
     * Callers must accept a null action here. The same holds for copy and goto source.
     */
    @Override
    public IAction getSelectAllAction() {
        // no select all action for time series view
        return null;
    }

    @Override
    public IAction getCopyAction() {
        // no copy action for time series view
        return null;
    }

    @Override
    public IAction getGotoSourceAction() {
        // no goto source action for time series view
        return null;
    }
    
    @Override
    public void init(CancelListener cancelListener) {
        // Only a model that has no viewer yet is initialized, so a second call does not bind the
        // same model twice.
        if ((controller.getModel().getViewer()) == null) {
            init(controller.getModel(), ProfilingWorkbenchPlugin.getDefault().getThemeSpec(), cancelListener);
        }
    }
    
    /**
     * Returns null when the model has no general time series, so callers must check before using
     * the handler.
     */
    protected MonitoringBoardDialogContentHandler getBoardContentHandler(long startTime, long endTime, Snapshot snapshot){
        GeneralTimeSeries generalTimeSeries = controller.getModel().getGeneralTimeSeries();
        // The start and end times and the snapshot are passed on unchanged. Only the series comes
        // from the model.
        if (generalTimeSeries != null){
            return new MonitoringBoardContentHandler(startTime, endTime, snapshot, generalTimeSeries);
        }
        return null;
        
    }
    
    @Override
    public void updateForTimeZoneChange() {
        // Invalidates the whole client area including children, and update paints it at once.
        redraw(0, 0, this.getSize().x, this.getSize().y, true);
        update();
        // Unlike the table and tree widgets, this one also refreshes the viewer after repainting.
        viewer.refresh();
    }
}
