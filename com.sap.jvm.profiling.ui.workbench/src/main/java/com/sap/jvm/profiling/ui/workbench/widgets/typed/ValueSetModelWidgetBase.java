package com.sap.jvm.profiling.ui.workbench.widgets.typed;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.ValueSetResourceController;
import com.sap.jvm.profiling.presentation.typed.RendererThemeSpec;
import com.sap.jvm.profiling.presentation.typed.TypedValueSetModel;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.ui.widgets.models.typed.CancelListener;
import com.sap.jvm.profiling.ui.widgets.models.typed.SWTValueSetModelWidget;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.profiling.ui.workbench.util.ActionRecorder;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Base class for the widgets displaying value sets.
 */
public abstract class ValueSetModelWidgetBase<T extends ActionProvider> extends SWTValueSetModelWidget implements
        ResourceControllerViewWidget 
{
    private final ValueSetResourceController controller;
    private final ArrayList<ShowControllerListener> listeners;
    protected final T actions;
    
    // constructor ..............................................................................
    
    protected ValueSetModelWidgetBase(ValueSetResourceController controller, 
    						 Composite parent, int style, T actionProvider) 
    {
        
        // The title is read from the controller's model before this.controller is assigned, so
        // that model must already be a TypedValueSetModel here. The superclass gets the OS theme
        // spec, while init later uses the plugin's theme spec.
        super(parent, style, ProfilingWorkbenchPlugin.getDefault().getOsThemeSpec(),(controller.getModel().getTitle()));
        
        this.controller = controller;
        this.actions = actionProvider;
        // The provider receives this widget before the listener list exists, so setWidget must not
        // reach show or the listener methods.
        actions.setWidget(this);
        
        listeners = new ArrayList<ShowControllerListener>();
        
    }

    // action and context menu helpers ...............................................................................
    /**
     * Add the given action set or action.
     */
    
    protected void add(ActionProvider.ActionSetOrAction action){
        actions.add(action);
    }
    
    /**
     * Change a menu action's text.
     */
    protected final void change(ActionProvider.MenuAction action, String newText){
    	actions.change(action, newText);
    }

    /**
     * Change a tool bar action's tooltip.
     */
    protected final void change(ActionProvider.ToolBarAction action, String newTooltip){
    	actions.change(action, newTooltip);
    }
    
    /**
     * Remove the given action from the context menu and tool bar
     */
    public final void remove(ActionProvider.ActionSetOrAction action){
    	actions.remove(action);
    }
    
    /**
     * Remove the actions from the context menu and tool bar
     */
    public final void removeBySlot(int slot, ActionProvider.ActionSetOrAction... actionsToRemove){
    	actions.removeBySlot(slot, actionsToRemove);
    }
    
	// init ..............................................................................
    
    /**
     * @see ResourceControllerViewWidget#init(CancelListener)
     */
    @Override
    public void init(CancelListener cancelListener) {
    	// Initialize the model only once, even if the widget is re-created.
    	TypedValueSetModel valueSetModel = controller.getModel();
    	// A model that already has a viewer is left as it is, so a re-created widget does not
    	// initialize it twice, and the cancel listener passed at that point goes unused.
    	if (valueSetModel.getViewer() == null){
    		init(valueSetModel, ProfilingWorkbenchPlugin.getDefault().getThemeSpec(), cancelListener);
    	}
    }
    
    // StatusBar ..............................................................................
    
    /**
     * No status lines used. 
     * @param statusLineManager ignored
     */
    @Override
    public final void setStatusLineManager(IStatusLineManager statusLineManager){
    	// no status lines used. 
    }

    /** 
     *  (re)fill the status line. No status lines used.
     */
    @Override
    public void updateStatusBar(){    	
    	// no status lines used. 
    }

    // show controller ..............................................................................
    
    /**
     * Invoke the {@link ShowControllerListener} listeners.
     */
    @Override
    public final void show(ResourceController controller){
        // The view is recorded once before any listener runs, even when no listener is registered.
        ActionRecorder.viewOpened(controller);
    	// Listeners run in registration order. One added twice is called twice, and each remove
    	// call drops only one of its entries.
    	for (ShowControllerListener listener: listeners){
    		listener.show(controller);
    	}
    }
    
    /**
     * Register a listener.
     */
    @Override
    public final void addShowControllerListener(ShowControllerListener listener){
    	listeners.add(listener);
    }
    
    /**
     * Unregister a listener
     */
    @Override
    public final boolean removeShowControllerListener(ShowControllerListener listener){
    	return listeners.remove(listener);
    }
    
    // delegation methods for ResourceControllerViewWidget ..............................................................................

	@Override
	public Composite getComposite() {
		return this;
	}
 
    /**
     * Get the view's title.
     */
    @Override
    public String getViewTitle(){
    	return controller.getModel().getTitle(); 
    }

	/**
	 * Get the source of this widget's controller (and model).
	 */
	@Override
	public final ResourceName getResourceName(){
		return controller.getModel().getResourceName();
	}

    /**
     * Get this widget's controller. 
     */
    @Override
    public ResourceController getController(){
    	return (ResourceController) controller;
    }

	// theme handling ....................................................................................
    
    /**
     * Update the current color theme.
     */
    @Override
    public void updateTheme(RendererThemeSpec spec){
	 	TypedValueSetModel model = controller.getModel();
		// With no model there is no theme to change and nothing is repainted.
		if (model != null){
			model.changeTheme(spec);
			// Turning redraw off and on again lets the control repaint with the theme just set on
			// the model.
			setRedraw(false);
			setRedraw(true);			
		}
    }

    // action provider implementation ..............................................................................
    
    /** 
     * Get an action selecting all rows, or null for single selection widgets.
     */
    @Override
    public IAction getSelectAllAction() {
    	// SWT.SINGLE is a single bit of the style mask, and only when it is set is no select-all
    	// action offered.
    	if ((getStyle() & SWT.SINGLE) == SWT.SINGLE ){
    		return null;
    	}
    	return new Action(){
    		@Override
    		public void run(){
    			// The model is fetched when the action runs, so the row count is the one current
    			// at that moment.
    			TypedValueSetModel model = controller.getModel();
    			if (model != null){
    				// Rows are indexed from 0, so a model with 3 rows selects {0, 1, 2}, and an
    				// empty model selects an empty array.
    				final int[] allRows = new int[model.getNrOfRows()];
    		    	for (int i=0; i<allRows.length; i++){
    		    		allRows[i]=i;
    		    	}
    		    	model.setSelectedRows(allRows);
    			}
    		}
     	};
   	}

    /** 
     * No copy action here.
     */
    @Override
    public IAction getCopyAction() {
    	return null; // no copy here
    }

    /** 
     * No goto source action here.
     */
    @Override
    public IAction getGotoSourceAction() {
    	return null; // no goto source here
    }
    
    // ContextMenu ..............................................................................

    /**
     * Add entries to context menu.
     */
    @Override
    protected void addToContextMenu(IMenuManager menu){
    	// Entries from the superclass come first and the provider's entries follow them.
    	super.addToContextMenu(menu);
		actions.fillInContextMenu(menu);
    }
    
    // tool bar ..............................................................................

    @Override
    protected void addToToolBarEnd(ToolBarManager toolBarMgr){
    	// Tool bar items from the superclass come first and the provider's items are appended
    	// after them.
    	super.addToToolBarEnd(toolBarMgr);
        actions.fillInToolBar(toolBarMgr);
    }
    
    // view widget ..............................................................................
    
    /**
     * Get the icon key of the model.
     */
    @Override
    public final String getIconKey() {
		return controller.getModel().getIconKey();
	}
    
    /** 
     * Redraw the whole widget after a time zone change.
     */
    @Override
    public void updateForTimeZoneChange() {
    	// The whole client area, children included, is marked for repaint, and update() paints it
    	// at once rather than at the next paint event.
    	redraw(0, 0, 
			    getSize().x, getSize().y,
			    true); 
        this.update();    	
    }
}
